/*
 * Stand-in for the native "av" codec and renderer library behind com.ixdavo.av (door phone).
 * Audio is real G.711 mu-law: adecWrite decodes received mu-law bytes into 16-bit PCM that
 * adecRead hands to the player, aencWrite takes microphone PCM that aencRead hands out as
 * mu-law bytes. Video frames are accepted and counted, not decoded. State is static and shared
 * by the Java threads that call in, under one lock. Reads that find nothing wait 10 ms, since
 * the Java loops poll without a pause.
 */
#include <jni.h>
#include <pthread.h>
#include <unistd.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define RING 8000	/* one second of 8 kHz audio */

struct ring {
	short s[RING];
	int head, count;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct ring dec;	/* decoded PCM waiting for adecRead */
static struct ring enc;	/* microphone PCM waiting for aencRead */
static int vdec_on;
static int vframes;	/* frames handed over by vdecPacket, not yet taken by vdecProcess */

/* A full ring drops the new sample. */
static void ring_push(struct ring *r, short v)
{
	if (r->count < RING) {
		r->s[(r->head + r->count) % RING] = v;
		r->count++;
	}
}

static int ring_pop(struct ring *r, short *v)
{
	if (r->count == 0)
		return 0;
	*v = r->s[r->head];
	r->head = (r->head + 1) % RING;
	r->count--;
	return 1;
}

static unsigned char ulaw_encode(int pcm)
{
	int sign = 0, exp = 7, mask = 0x4000;

	if (pcm < 0) {
		sign = 0x80;
		pcm = -pcm;
	}
	if (pcm > 32635)
		pcm = 32635;
	pcm += 0x84;
	while (exp > 0 && !(pcm & mask)) {
		exp--;
		mask >>= 1;
	}
	return ~(sign | exp << 4 | ((pcm >> (exp + 3)) & 0x0f));
}

static short ulaw_decode(unsigned char u)
{
	int t;

	u = ~u;
	t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
	return (u & 0x80) ? 0x84 - t : t - 0x84;
}

/* The count a call may use: len, kept within the array. */
static int clamp(JNIEnv *env, jarray a, jint len)
{
	jsize n = (*env)->GetArrayLength(env, a);

	return len < 0 ? 0 : len > n ? n : len;
}

JNIEXPORT jint JNICALL Java_com_ixdavo_av_init(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	dec.head = dec.count = enc.head = enc.count = 0;
	vdec_on = vframes = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

/* The first IPv4 address not on a loopback interface, else a loopback one, else null. */
JNIEXPORT jstring JNICALL Java_com_ixdavo_av_getLocalIp(JNIEnv *env, jclass cls)
{
	struct ifaddrs *list, *i;
	char ip[INET_ADDRSTRLEN] = "";

	if (getifaddrs(&list) != 0)
		return NULL;
	for (i = list; i; i = i->ifa_next) {
		if (!i->ifa_addr || i->ifa_addr->sa_family != AF_INET)
			continue;
		if (ip[0] && (i->ifa_flags & IFF_LOOPBACK))
			continue;
		inet_ntop(AF_INET, &((struct sockaddr_in *)i->ifa_addr)->sin_addr, ip, sizeof ip);
		if (!(i->ifa_flags & IFF_LOOPBACK))
			break;
	}
	freeifaddrs(list);
	return ip[0] ? (*env)->NewStringUTF(env, ip) : NULL;
}

JNIEXPORT jint JNICALL Java_com_ixdavo_av_vdecStart(JNIEnv *env, jclass cls, jint mode)
{
	pthread_mutex_lock(&lock);
	vdec_on = 1;
	vframes = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT void JNICALL Java_com_ixdavo_av_vdecStop(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	vdec_on = 0;
	vframes = 0;
	pthread_mutex_unlock(&lock);
}

/* One whole frame; an empty one (len 0) or one before vdecStart is ignored. */
JNIEXPORT void JNICALL Java_com_ixdavo_av_vdecPacket(JNIEnv *env, jclass cls, jbyteArray buf, jint len)
{
	if (clamp(env, buf, len) == 0)
		return;
	pthread_mutex_lock(&lock);
	if (vdec_on)
		vframes++;
	pthread_mutex_unlock(&lock);
}

/* Takes one waiting frame and returns 1, or waits 10 ms and returns 0 when none waits. */
JNIEXPORT jint JNICALL Java_com_ixdavo_av_vdecProcess(JNIEnv *env, jclass cls)
{
	int got = 0;

	pthread_mutex_lock(&lock);
	if (vframes > 0) {
		vframes--;
		got = 1;
	}
	pthread_mutex_unlock(&lock);
	if (!got)
		usleep(10000);
	return got;
}

/* mode is the codec id (AV_ULAW); mu-law is the only one here. */
JNIEXPORT void JNICALL Java_com_ixdavo_av_aencStart(JNIEnv *env, jclass cls, jint mode)
{
}

JNIEXPORT void JNICALL Java_com_ixdavo_av_aencStop(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	enc.head = enc.count = 0;
	pthread_mutex_unlock(&lock);
}

/* Only a whole frame of len mu-law bytes into buf, since the sender's header always gives
 * the frame size as 64; returns len, or 0 while fewer samples wait. */
JNIEXPORT jint JNICALL Java_com_ixdavo_av_aencRead(JNIEnv *env, jclass cls, jbyteArray buf, jint len)
{
	jbyte *b;
	short v;
	int n = 0;

	len = clamp(env, buf, len);
	b = (*env)->GetByteArrayElements(env, buf, NULL);
	pthread_mutex_lock(&lock);
	if (enc.count >= len)
		while (n < len && ring_pop(&enc, &v))
			b[n++] = ulaw_encode(v);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, buf, b, 0);
	if (n == 0)
		usleep(10000);
	return n;
}

/* len 16-bit PCM samples to encode. */
JNIEXPORT void JNICALL Java_com_ixdavo_av_aencWrite(JNIEnv *env, jclass cls, jshortArray buf, jint len)
{
	jshort *s;
	int i;

	len = clamp(env, buf, len);
	s = (*env)->GetShortArrayElements(env, buf, NULL);
	pthread_mutex_lock(&lock);
	for (i = 0; i < len; i++)
		ring_push(&enc, s[i]);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseShortArrayElements(env, buf, s, JNI_ABORT);
}

/* mode is the codec id (AV_ULAW); mu-law is the only one here. */
JNIEXPORT void JNICALL Java_com_ixdavo_av_adecStart(JNIEnv *env, jclass cls, jint mode)
{
}

JNIEXPORT void JNICALL Java_com_ixdavo_av_adecStop(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&lock);
	dec.head = dec.count = 0;
	pthread_mutex_unlock(&lock);
}

/* Up to len decoded PCM samples into buf; returns how many. */
JNIEXPORT jint JNICALL Java_com_ixdavo_av_adecRead(JNIEnv *env, jclass cls, jshortArray buf, jint len)
{
	jshort *s;
	short v;
	int n = 0;

	len = clamp(env, buf, len);
	s = (*env)->GetShortArrayElements(env, buf, NULL);
	pthread_mutex_lock(&lock);
	while (n < len && ring_pop(&dec, &v))
		s[n++] = v;
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseShortArrayElements(env, buf, s, 0);
	if (n == 0)
		usleep(10000);
	return n;
}

/* len mu-law bytes to decode. */
JNIEXPORT void JNICALL Java_com_ixdavo_av_adecWrite(JNIEnv *env, jclass cls, jbyteArray buf, jint len)
{
	jbyte *b;
	int i;

	len = clamp(env, buf, len);
	b = (*env)->GetByteArrayElements(env, buf, NULL);
	pthread_mutex_lock(&lock);
	for (i = 0; i < len; i++)
		ring_push(&dec, ulaw_decode(b[i]));
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
}
