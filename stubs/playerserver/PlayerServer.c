/* Stand-in for libPlayerServer (com.veldelin.jni.PlayerServer natives): a loopback HTTP relay to the origin, local checks, speed-test callback. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <netinet/in.h>
#include <arpa/inet.h>

#define MAX_SERVERS 8
#define HEAD_MAX 16384

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int server_fd[MAX_SERVERS];
static int server_port[MAX_SERVERS];
static char origin[256]; /* host[:port] named by setServerPort */
static char proxy[256];  /* the JVM's http.proxyHost:http.proxyPort, read by setServerPort */
static JavaVM *jvm;

static int send_all(int fd, const char *buf, size_t len) {
	while (len > 0) {
		ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
		if (n <= 0) return -1;
		buf += n;
		len -= (size_t) n;
	}
	return 0;
}

static int connect_to(const char *host, const char *port) {
	struct addrinfo hints, *res, *ai;
	int fd = -1;
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &res) != 0) return -1;
	for (ai = res; ai != NULL; ai = ai->ai_next) {
		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0) continue;
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
		close(fd);
		fd = -1;
	}
	freeaddrinfo(res);
	return fd;
}

/* Splits "host[:port]" (port defaulting to 80) into its parts. */
static void split_authority(const char *auth, char *host, size_t hostlen, char *port, size_t portlen) {
	const char *colon = strrchr(auth, ':');
	size_t n = colon ? (size_t) (colon - auth) : strlen(auth);
	if (n >= hostlen) n = hostlen - 1;
	memcpy(host, auth, n);
	host[n] = 0;
	snprintf(port, portlen, "%s", colon ? colon + 1 : "80");
}

/* One client connection: read the request head, send it on to the origin with the Host header
 * rewritten, then copy the reply back until the origin closes. */
static void *client_thread(void *arg) {
	int cfd = (int) (long) arg, ofd = -1, via_proxy = 0;
	char head[HEAD_MAX + 1], out[HEAD_MAX + 1024], auth[256], host[256], port[16], buf[16384];
	size_t len = 0, used;
	char *end = NULL, *line, *next, *sp1, *sp2;
	ssize_t n;

	while (len < HEAD_MAX) {
		n = recv(cfd, head + len, HEAD_MAX - len, 0);
		if (n <= 0) break;
		len += (size_t) n;
		head[len] = 0;
		if ((end = strstr(head, "\r\n\r\n")) != NULL) break;
	}
	if (end == NULL) goto done;

	pthread_mutex_lock(&lock);
	snprintf(auth, sizeof(auth), "%s", origin);
	pthread_mutex_unlock(&lock);
	split_authority(auth, host, sizeof(host), port, sizeof(port));

	ofd = connect_to(host, port);
	if (ofd < 0) {
		/* The origin's name does not resolve here: go through the HTTP proxy, if one is named. */
		char phost[256], pport[16];
		if (*proxy == 0) goto done;
		split_authority(proxy, phost, sizeof(phost), pport, sizeof(pport));
		ofd = connect_to(phost, pport);
		if (ofd < 0) goto done;
		via_proxy = 1;
	}

	/* Request line: METHOD TARGET VERSION */
	*end = 0;
	line = head;
	next = strstr(line, "\r\n");
	if (next) *next = 0;
	sp1 = strchr(line, ' ');
	sp2 = sp1 ? strchr(sp1 + 1, ' ') : NULL;
	if (sp2 == NULL) goto done;
	*sp1 = 0;
	*sp2 = 0;
	if (strncmp(port, "80", 3) == 0 && strchr(auth, ':') != NULL) auth[strrchr(auth, ':') - auth] = 0;
	if (via_proxy && sp1[1] == '/')
		used = (size_t) snprintf(out, sizeof(out), "%s http://%s%s %s\r\nHost: %s\r\nConnection: close\r\n", line, auth, sp1 + 1, sp2 + 1, auth);
	else
		used = (size_t) snprintf(out, sizeof(out), "%s %s %s\r\nHost: %s\r\nConnection: close\r\n", line, sp1 + 1, sp2 + 1, auth);

	/* The other headers, less the ones rewritten above. */
	for (line = next ? next + 2 : end; line < end; line = next + 2) {
		next = strstr(line, "\r\n");
		if (next == NULL) next = end;
		*next = 0;
		if (strncasecmp(line, "Host:", 5) != 0 && strncasecmp(line, "Connection:", 11) != 0
				&& strncasecmp(line, "Proxy-Connection:", 17) != 0 && strncasecmp(line, "Keep-Alive:", 11) != 0
				&& used + strlen(line) + 2 < sizeof(out))
			used += (size_t) snprintf(out + used, sizeof(out) - used, "%s\r\n", line);
		if (next == end) break;
	}
	used += (size_t) snprintf(out + used, sizeof(out) - used, "\r\n");
	if (send_all(ofd, out, used) < 0) goto done;
	/* Body bytes that came with the head. */
	if (send_all(ofd, end + 4, len - (size_t) (end + 4 - head)) < 0) goto done;

	while ((n = recv(ofd, buf, sizeof(buf), 0)) > 0)
		if (send_all(cfd, buf, (size_t) n) < 0) break;

done:
	if (ofd >= 0) close(ofd);
	close(cfd);
	return NULL;
}

static void *accept_thread(void *arg) {
	int lfd = (int) (long) arg, cfd;
	pthread_t t;
	while ((cfd = accept(lfd, NULL, NULL)) >= 0) {
		if (pthread_create(&t, NULL, client_thread, (void *) (long) cfd) == 0)
			pthread_detach(t);
		else
			close(cfd);
	}
	close(lfd);
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_openServer(JNIEnv *env, jobject thiz, jint nPort, jint nMaxCount, jstring strDir) {
	struct sockaddr_in addr;
	socklen_t alen = sizeof(addr);
	int fd, one = 1, i;
	pthread_t t;

	fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0) return -1;
	setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	addr.sin_port = htons((unsigned short) nPort);
	if (bind(fd, (struct sockaddr *) &addr, sizeof(addr)) < 0 || listen(fd, 16) < 0
			|| getsockname(fd, (struct sockaddr *) &addr, &alen) < 0) {
		close(fd);
		return -1;
	}
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_SERVERS && server_port[i] != 0; i++)
		;
	if (i < MAX_SERVERS) {
		server_fd[i] = fd;
		server_port[i] = ntohs(addr.sin_port);
	}
	pthread_mutex_unlock(&lock);
	if (i == MAX_SERVERS || pthread_create(&t, NULL, accept_thread, (void *) (long) fd) != 0) {
		if (i < MAX_SERVERS) server_port[i] = 0;
		close(fd);
		return -1;
	}
	pthread_detach(t);
	return ntohs(addr.sin_port);
}

static void system_property(JNIEnv *env, const char *key, char *out, size_t size) {
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring v = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
	*out = 0;
	if (v != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, v, NULL);
		snprintf(out, size, "%s", c);
		(*env)->ReleaseStringUTFChars(env, v, c);
	}
}

/* The origins' names do not resolve here; the relay reaches them through the JVM's own HTTP proxy, if one is set. */
static void proxy_from_jvm(JNIEnv *env) {
	char host[200], port[16];
	system_property(env, "http.proxyHost", host, sizeof(host));
	system_property(env, "http.proxyPort", port, sizeof(port));
	pthread_mutex_lock(&lock);
	if (*host) snprintf(proxy, sizeof(proxy), "%s:%s", host, *port ? port : "80");
	else *proxy = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_setServerPort(JNIEnv *env, jobject thiz, jint nStart, jstring strDir) {
	const char *s = (*env)->GetStringUTFChars(env, strDir, NULL);
	pthread_mutex_lock(&lock);
	if (strchr(s, ':') != NULL || nStart == 80)
		snprintf(origin, sizeof(origin), "%s", s);
	else
		snprintf(origin, sizeof(origin), "%s:%d", s, nStart);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, strDir, s);
	proxy_from_jvm(env);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closeServer(JNIEnv *env, jobject thiz, jint nPort) {
	int i, ret = -1;
	pthread_mutex_lock(&lock);
	for (i = 0; i < MAX_SERVERS; i++) {
		if (server_port[i] == nPort && nPort != 0) {
			/* Wakes the accept thread, which closes the socket. */
			shutdown(server_fd[i], SHUT_RDWR);
			server_port[i] = 0;
			ret = 0;
		}
	}
	pthread_mutex_unlock(&lock);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_prepairLocal(JNIEnv *env, jobject thiz, jstring strFileDir, jlong nPos, jint nPlayMax) {
	struct stat st;
	const char *s = (*env)->GetStringUTFChars(env, strFileDir, NULL);
	int ret = (stat(s, &st) == 0 && S_ISDIR(st.st_mode)) ? 0 : -1;
	(*env)->ReleaseStringUTFChars(env, strFileDir, s);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closeLocal(JNIEnv *env, jobject thiz, jstring strLivName) {
	return 0;
}

struct speed_test {
	jobject thiz;
	char first[256];
};

/* Answers the speed test a little later, from its own thread, with the first address of the list. */
static void *speed_thread(void *arg) {
	struct speed_test *st = (struct speed_test *) arg;
	JNIEnv *env;
	jclass cls;
	jmethodID mid;

	usleep(500 * 1000);
	if ((*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL) == 0) {
		cls = (*env)->GetObjectClass(env, st->thiz);
		mid = (*env)->GetMethodID(env, cls, "onSpeedTest", "(Ljava/lang/String;)V");
		if (mid != NULL)
			(*env)->CallVoidMethod(env, st->thiz, mid, (*env)->NewStringUTF(env, st->first));
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
		(*env)->DeleteGlobalRef(env, st->thiz);
		(*jvm)->DetachCurrentThread(jvm);
	}
	free(st);
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_SpeedTest(JNIEnv *env, jobject thiz, jstring strUrl1, jstring strUrl2, jint nMaxVideoCnt, jint nMaxSpeed, jstring strPic) {
	struct speed_test *st;
	const char *s;
	size_t n;
	pthread_t t;

	if (jvm == NULL && (*env)->GetJavaVM(env, &jvm) != 0) return -1;
	st = (struct speed_test *) calloc(1, sizeof(*st));
	s = (*env)->GetStringUTFChars(env, strUrl2, NULL);
	n = strcspn(s, "|");
	if (n >= sizeof(st->first)) n = sizeof(st->first) - 1;
	memcpy(st->first, s, n);
	(*env)->ReleaseStringUTFChars(env, strUrl2, s);
	st->thiz = (*env)->NewGlobalRef(env, thiz);
	if (pthread_create(&t, NULL, speed_thread, st) != 0) {
		(*env)->DeleteGlobalRef(env, st->thiz);
		free(st);
		return -1;
	}
	pthread_detach(t);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_SpeedClose(JNIEnv *env, jobject thiz) {
	return 0;
}

/* Not used by the app: the downloads and local play lists of the real library. */
JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closeDown(JNIEnv *env, jobject thiz) {
	return -1;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_addDown(JNIEnv *env, jobject thiz, jstring strUrlList, jlong type, jstring strSavePath, jstring strPicUrl) {
	return -1;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_stopDown(JNIEnv *env, jobject thiz, jlong nID) {
	return -1;
}

JNIEXPORT jstring JNICALL Java_com_veldelin_jni_PlayerServer_queryDown(JNIEnv *env, jobject thiz) {
	return (*env)->NewStringUTF(env, "[]");
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_playLocal(JNIEnv *env, jobject thiz, jstring strLivName, jlong nPos) {
	return -1;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closePlayLocal(JNIEnv *env, jobject thiz) {
	return -1;
}
