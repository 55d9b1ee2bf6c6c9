// Stand-in for the Dahua avplaysdk player event (a camera player SDK); the app reads nothing
// from it.
package com.mm.android.avplaysdk;

public class PlayEvent {
}
