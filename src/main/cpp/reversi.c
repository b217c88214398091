/*
 * reversi.c : リバーシ思考エンジン libReversi (net.daldalix.reversi.RevGame の native 部)
 *
 * 盤面はビットボード (bit = x + y * 8, x:a..h, y:1..8)。色 1:黒 2:白。
 * 探索は1スレッド。中盤は反復深化 PVS + 置換表、評価は perf.dat の升目重み + 着手可能数。
 * 終盤は勝敗読み / 完全読み (石差、空きは勝者に加算)。
 */
#ifndef _POSIX_C_SOURCE
#define _POSIX_C_SOURCE 200809L         /* clock_gettime */
#endif
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "net_daldalix_reversi_RevGame.h"

typedef unsigned long long u64;

#define ABORT   (-100000000)
#define NOMOVE  (-99999999)
#define INF     30000
#define SC      4               /* 評価値 : 1石あたりの内部単位 */
#define MOBW    4               /* 着手可能数 1 あたりの評価 */
#define MAXMV   40
#define TTBITS  18
#define HARDMS  9000            /* 安全のための時間上限 (ms)。超えたら前の結果を使う */

#define START_B 0x0000000810000000ULL   /* 初期配置 黒 e4 d5 */
#define START_W 0x0000001008000000ULL   /* 初期配置 白 d4 e5 */

#define BIT(s)  (1ULL << (s))
#define PC(b)   __builtin_popcountll(b)

/* レベル別 : 中盤の深さ / 完全読み空き数 / 勝敗読み空き数 (1..20) */
/*            level :   1  2  3  4  5   6  7  8  9 10  11 12 13 14 15  16 17 18 19 20 */
static const signed char DEP[21] = {0, 1, 2, 3, 4, 5,  5, 6, 6, 7, 7,  8, 8, 9, 9,10, 10,11,11,12,12};
static const signed char EXA[21] = {0, 2, 4, 6, 8,10, 10,11,12,12,13, 14,14,15,16,16, 17,17,18,19,20};
static const signed char WLD[21] = {0, 4, 6, 8,10,12, 12,13,14,14,15, 16,16,17,18,18, 19,19,20,20,21};

/* 既定の升目重み (perf.dat が無いとき) */
static const signed char DEFW[64] = {
     30,-12,  0, -1, -1,  0,-12, 30,
    -12,-15, -3, -3, -3, -3,-15,-12,
      0, -3,  0, -1, -1,  0, -3,  0,
     -1, -3, -1, -1, -1, -1, -3, -1,
     -1, -3, -1, -1, -1, -1, -3, -1,
      0, -3,  0, -1, -1,  0, -3,  0,
    -12,-15, -3, -3, -3, -3,-15,-12,
     30,-12,  0, -1, -1,  0,-12, 30 };

typedef struct { u64 p, o; short lo, hi; unsigned char d, mv, g; } TTE;

static u64 bd[2] = {START_B, START_W};  /* 現在の盤 [0]黒 [1]白 */
static int wt[64], ord[64], wrow[8][256];
static char *book; static int bookLen;
static TTE *tt; static unsigned char gen;
static volatile int stopFlag, busy;
static int aborted; static unsigned nodes; static long long deadline;
static u64 rs;

/* ---- 基本操作 ---- */
static u64 moves(u64 P, u64 O)
{
    u64 m = 0, t, h = O & 0x7e7e7e7e7e7e7e7eULL, v = O & 0x00ffffffffffff00ULL, d = O & 0x007e7e7e7e7e7e00ULL;
#define SH(s, M) \
    t = M & (P << s); t |= M & (t << s); t |= M & (t << s); t |= M & (t << s); t |= M & (t << s); t |= M & (t << s); m |= t << s; \
    t = M & (P >> s); t |= M & (t >> s); t |= M & (t >> s); t |= M & (t >> s); t |= M & (t >> s); t |= M & (t >> s); m |= t >> s;
    SH(1, h) SH(8, v) SH(7, d) SH(9, d)
#undef SH
    return m & ~(P | O);
}

/* 方向別の半直線 : 0..3 は番号の増える向き、4..7 は減る向き */
static u64 ray[8][64];

static void initRays(void)
{
    static const int DX[8] = {1, 0, 1, -1, -1, 0, -1, 1}, DY[8] = {0, 1, 1, 1, 0, -1, -1, -1};
    int i, sq, x, y;
    for (i = 0; i < 8; i++)
        for (sq = 0; sq < 64; sq++)
            for (ray[i][sq] = 0, x = (sq & 7) + DX[i], y = (sq >> 3) + DY[i]; x >= 0 && x < 8 && y >= 0 && y < 8; x += DX[i], y += DY[i])
                ray[i][sq] |= BIT(x + y * 8);
}

static u64 flips(u64 P, u64 O, int sq)
{
    u64 f = 0, r, o, b;
    int i;
    for (i = 0; i < 4; i++) {   /* 最初の相手石でない升が自石なら間を返す */
        r = ray[i][sq]; o = r & ~O; b = o & (0 - o);
        if (b & P) f |= r & (b - 1);
    }
    for (; i < 8; i++) {
        r = ray[i][sq]; o = r & ~O;
        if (o && ((b = BIT(63 - __builtin_clzll(o))) & P)) f |= r & ~((b << 1) - 1);
    }
    return f;
}

static int fin(u64 P, u64 O)    /* 終局の石差 (空きは勝者へ) */
{
    int p = PC(P), o = PC(O), e = 64 - p - o;
    return p > o ? p - o + e : p < o ? p - o - e : 0;
}

static int eval(u64 P, u64 O)
{
    int v = 0, r;
    for (r = 0; r < 8; r++) v += wrow[r][(P >> (r * 8)) & 255] - wrow[r][(O >> (r * 8)) & 255];
    return v + MOBW * (PC(moves(P, O)) - PC(moves(O, P)));
}

static unsigned rnd(unsigned n)
{
    if (!rs) rs = (u64)time(NULL) * 2654435761ULL + (u64)clock() + 1;
    rs ^= rs << 13; rs ^= rs >> 7; rs ^= rs << 17;
    return (unsigned)((rs >> 11) % n);
}

static long long msec(void)
{
    struct timespec ts; clock_gettime(CLOCK_MONOTONIC, &ts);
    return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void setWeights(const signed char *w)
{
    int i, j, r, b;
    for (i = 0; i < 64; i++) { wt[i] = w[i]; ord[i] = i; }
    for (i = 1; i < 64; i++)    /* 重みの高い順 (安定) */
        for (j = i; j > 0 && wt[ord[j - 1]] < wt[ord[j]]; j--) { r = ord[j]; ord[j] = ord[j - 1]; ord[j - 1] = r; }
    for (r = 0; r < 8; r++)
        for (b = 0; b < 256; b++)
            for (wrow[r][b] = 0, i = 0; i < 8; i++) if (b >> i & 1) wrow[r][b] += wt[r * 8 + i];
}

/* ---- 探索 ---- */
static int poll(void)
{
    if ((++nodes & 2047) == 0 && !aborted) {
        if (stopFlag) aborted = 1; else if (msec() > deadline) aborted = 2;
    }
    return aborted;
}

static TTE *ttget(u64 P, u64 O)
{
    return tt ? &tt[((P * 0x9E3779B97F4A7C15ULL) ^ (O * 0xC2B2AE3D27D4EB4FULL)) >> (64 - TTBITS)] : 0;
}

static void newgen(void)     /* 置換表の世代更新 (毎探索で白紙にし決定的にする) */
{
    if (!++gen) { if (tt) memset(tt, 0, sizeof(TTE) << TTBITS); gen = 1; }
}

static void ttput(TTE *e, u64 P, u64 O, int d, int a0, int b, int v, int mv)
{
    if (!e) return;
    e->p = P; e->o = O; e->d = (unsigned char)d; e->mv = (unsigned char)mv; e->g = gen;
    e->lo = (short)(v > a0 ? v : -INF); e->hi = (short)(v < b ? v : INF);
}

/* 着手の並べ替え : ttm を先頭、ff なら相手の着手数の少ない順、他は重み順 */
static int order(u64 P, u64 O, u64 m, int *mv, u64 *fl, int ttm, int ff)
{
    int n = 0, i, j, sq, key, k[MAXMV];
    u64 f, mm;
    for (i = 0; i < 64; i++) {
        sq = ord[i];
        if (!(m >> sq & 1)) continue;
        f = flips(P, O, sq);
        if (sq == ttm) key = -100000;
        else if (ff) {                  /* 相手の着手数 (隅は2倍) の少ない順 */
            mm = moves(O & ~f, P | f | BIT(sq));
            key = (PC(mm) + PC(mm & 0x8100000000000081ULL)) * 256 - wt[sq];
        } else key = i;
        for (j = n; j > 0 && k[j - 1] > key; j--) { k[j] = k[j - 1]; mv[j] = mv[j - 1]; fl[j] = fl[j - 1]; }
        k[j] = key; mv[j] = sq; fl[j] = f; n++;
    }
    return n;
}

static int mid(u64 P, u64 O, int d, int a, int b, int passed)
{
    int mv[MAXMV], n, i, v, best = -INF, bm = 255, a0 = a, ttm = -1;
    u64 fl[MAXMV], m, np, no;
    TTE *e = 0;
    if (poll()) return 0;
    if (d <= 0) return eval(P, O);
    if (!(m = moves(P, O))) {
        if (passed) return fin(P, O) * SC;
        return -mid(O, P, d, -b, -a, 1);
    }
    if (d >= 3 && (e = ttget(P, O)) && e->g == gen && e->p == P && e->o == O) {
        if (e->d >= d) {
            if (e->lo >= b) return e->lo;
            if (e->hi <= a) return e->hi;
            if (e->lo == e->hi) return e->lo;
        }
        ttm = e->mv;
    }
    n = order(P, O, m, mv, fl, ttm, d >= 3);
    for (i = 0; i < n; i++) {
        np = P | fl[i] | BIT(mv[i]); no = O & ~fl[i];
        if (i == 0) v = -mid(no, np, d - 1, -b, -a, 0);
        else {
            v = -mid(no, np, d - 1, -a - 1, -a, 0);
            if (v > a && v < b) v = -mid(no, np, d - 1, -b, -a, 0);
        }
        if (aborted) return 0;
        if (v > best) { best = v; bm = mv[i]; if (v > a) { a = v; if (a >= b) break; } }
    }
    if (e) ttput(e, P, O, d, a0, b, best, bm);
    return best;
}

static int last1(u64 P, u64 O, int sq)
{
    u64 f = flips(P, O, sq);
    if (f) return 2 * (PC(P) + PC(f) + 1) - 64;
    if ((f = flips(O, P, sq))) return 64 - 2 * (PC(O) + PC(f) + 1);
    return fin(P, O);
}

/* 空きの少ない局面 : 空き升を奇数領域 (象限) から直接試す */
static int shallow(u64 P, u64 O, int a, int b, int passed)
{
    static const u64 Q[4] = {0x000000000f0f0f0fULL, 0x00000000f0f0f0f0ULL, 0x0f0f0f0f00000000ULL, 0xf0f0f0f000000000ULL};
    u64 E = ~(P | O), odd = 0, x, f;
    int i, sq, v, best = -INF;
    if (poll()) return 0;
    if (PC(E) == 1) return last1(P, O, __builtin_ctzll(E));
    for (i = 0; i < 4; i++) if (PC(E & Q[i]) & 1) odd |= Q[i];
    for (i = 0; i < 2; i++)
        for (x = E & (i ? ~odd : odd); x; x &= x - 1) {
            sq = __builtin_ctzll(x);
            if (!(f = flips(P, O, sq))) continue;
            v = -shallow(O & ~f, P | f | BIT(sq), -b, -a, 0);
            if (v > best) { best = v; if (v > a) { a = v; if (a >= b) return best; } }
        }
    if (best > -INF) return best;
    if (passed) return fin(P, O);
    return -shallow(O, P, -b, -a, 1);
}

static int end(u64 P, u64 O, int a, int b, int passed)
{
    int mv[MAXMV], n, i, v, best = -INF, bm = 255, a0 = a, ttm = -1, e = 64 - PC(P | O);
    u64 fl[MAXMV], m, np, no;
    TTE *t = 0;
    if (poll()) return 0;
    if (e <= 6) return e ? shallow(P, O, a, b, passed) : PC(P) - PC(O);
    if (!(m = moves(P, O))) {
        if (passed) return fin(P, O);
        return -end(O, P, -b, -a, 1);
    }
    if (e >= 10 && (t = ttget(P, O)) && t->g == gen && t->p == P && t->o == O) {
        if (t->lo >= b) return t->lo;
        if (t->hi <= a) return t->hi;
        if (t->lo == t->hi) return t->lo;
        if (t->lo > a) a = t->lo;
        if (t->hi < b) b = t->hi;
        a0 = a; ttm = t->mv;
    }
    n = order(P, O, m, mv, fl, ttm, e >= 7);
    for (i = 0; i < n; i++) {
        np = P | fl[i] | BIT(mv[i]); no = O & ~fl[i];
        if (i == 0) v = -end(no, np, -b, -a, 0);
        else {
            v = -end(no, np, -a - 1, -a, 0);
            if (v > a && v < b) v = -end(no, np, -b, -a, 0);
        }
        if (aborted) return 0;
        if (v > best) { best = v; bm = mv[i]; if (v > a) { a = v; if (a >= b) break; } }
    }
    if (t) ttput(t, P, O, e, a0, b, best, bm);
    return best;
}

/* ルートの1手 : mode 0:中盤(深さ d) 1,2:終盤 */
static int child(u64 P, u64 O, int sq, u64 f, int mode, int d, int a, int b)
{
    u64 np = P | f | BIT(sq), no = O & ~f;
    return mode ? -end(no, np, -b, -a, 0) : -mid(no, np, d - 1, -b, -a, 0);
}

static int clip(int v, int lo, int hi) { return v < lo ? lo : v > hi ? hi : v; }

/* ルート探索 : val[] に各手の値 (table なら全窓の真値)。最善手の添字を返す */
static int root(u64 P, u64 O, int n, int *mv, u64 *fl, int *val, int mode, int d, int table, int ties)
{
    int lo = mode == 1 ? -1 : mode == 2 ? -64 : -INF, hi = -lo, best = -INF - 1, i, a, v, c = 0, pick[MAXMV];
    for (i = 0; i < n; i++) {
        if (table || i == 0) v = child(P, O, mv[i], fl[i], mode, d, lo, hi);
        else {
            a = best - (ties ? 1 : 0);
            if (a < lo) a = lo;
            if (a >= hi) v = -INF;  /* これ以上良い手はない */
            else {
                v = child(P, O, mv[i], fl[i], mode, d, a, a + 1);
                if (v > a && v < hi) v = child(P, O, mv[i], fl[i], mode, d, a, hi);
            }
        }
        if (aborted) return -1;
        val[i] = v;
        if (v > best) best = v;
    }
    for (i = 0; i < n; i++) if (clip(val[i], lo, hi) == clip(best, lo, hi)) pick[c++] = i;
    return pick[ties ? rnd(c) : 0];
}

/* 定石 : 棋譜 rec[0..k-1] に一致する行の次の手 (候補から無作為)、無ければ -1 */
static int bookMove(const signed char *rec, int k, u64 P, u64 O)
{
    int cand[256], c = 0, j, x, y, ok;
    const char *s = book, *e = book + bookLen, *l;
    u64 m = moves(P, O);
    while (s && s < e) {
        for (l = s; l < e && *l != '\n' && *l != '\r'; l++) ;
        if (l - s >= 2 * (k + 1)) {
            for (ok = 1, j = 0; ok && j <= k; j++) {
                x = (s[2 * j] | 0x20) - 'a'; y = s[2 * j + 1] - '1';
                if (x < 0 || x > 7 || y < 0 || y > 7) ok = 0;
                else if (j < k && rec[j] != x + y * 8) ok = 0;
                else if (j == k && (m >> (x + y * 8) & 1) && c < 256) cand[c++] = x + y * 8;
            }
        }
        s = l + 1;
    }
    return c ? cand[rnd(c)] : -1;
}

/* 探索本体。戻り値 : 最善手 / -1 (手なし) / ABORT */
static int search(const signed char *rec, int color, int level, int rand, int table, int *tab, int *ret)
{
    u64 P = bd[color == 2], O = bd[color != 2], u;
    int mv[MAXMV], val[MAXMV], sv[MAXMV], n, i, j, k, d, D, e, mode, bs, done = 0, x;
    u64 fl[MAXMV];

    stopFlag = 0; aborted = 0; nodes = 0;
    deadline = msec() + HARDMS;
    if (level < 1) level = 1;
    if (level > 20) level = 20;
    for (i = 0; i < 4; i++) ret[i] = 0;
    if (table) for (i = 0; i < 64; i++) tab[i] = NOMOVE;
    n = order(P, O, moves(P, O), mv, fl, -1, 0);
    if (n == 0) return -1;
    e = 64 - PC(P | O);
    if (rand && !table && book && (bs = bookMove(rec, 60 - e, P, O)) >= 0) return bs;
    if (n == 1 && !table) return mv[0];

    x = EXA[level];                     /* 評価値表は手ごとの全窓探索なので 2 空き控える (10 空きまでは控えない) */
    if (table && x > 10) x = x - 2 > 10 ? x - 2 : 10;
    mode = e <= x ? 2 : (!table && e <= WLD[level]) ? 1 : 0;
    D = DEP[level];
    if (table && D > 8) D--;          /* 評価値表 : 手ごとの全窓探索なので1手浅く */
    if (mode && D > 6) D = 6;           /* 終盤読みの前の手順付け兼保険 */
    bs = mv[0];
    newgen();
    for (d = 1; d <= D; d++) {          /* 中盤 : 反復深化 */
        i = root(P, O, n, mv, fl, sv, 0, d, table && d == D, rand && !mode);
        if (aborted) break;             /* 中断・時間切れなら前の深さの結果 */
        done = d; bs = mv[i]; memcpy(val, sv, sizeof(val));
        for (i = 1; i < n; i++)         /* 値の順に並べ替え (安定) */
            for (j = i; j > 0 && val[j - 1] < val[j]; j--) {
                k = val[j]; val[j] = val[j - 1]; val[j - 1] = k;
                k = mv[j]; mv[j] = mv[j - 1]; mv[j - 1] = k;
                u = fl[j]; fl[j] = fl[j - 1]; fl[j - 1] = u;
            }
    }
    ret[1] = done;
    if (mode && !aborted) {             /* 終盤読み */
        newgen();
        i = root(P, O, n, mv, fl, sv, mode, e, table, rand);
        if (!aborted) {
            bs = mv[i]; memcpy(val, sv, sizeof(val));
            ret[0] = mode; ret[1] = e; ret[mode == 2 ? 3 : 2] = 1;
        }
    }
    if (stopFlag || aborted == 1) return ABORT;
    if (table && done)
        for (i = 0; i < n; i++) {
            x = color == 2 ? -val[i] : val[i];
            if (!ret[3]) x = x >= 0 ? (x + SC / 2) / SC : -((-x + SC / 2) / SC);
            tab[mv[i]] = x;
        }
    return bs;
}

/* 棋譜文字列の検査 */
static int kifOK(const char *s)
{
    u64 b[2] = {START_B, START_W}, f;
    int c = 0, x, y, n = (int)strlen(s), i;
    if (n == 0 || n % 2) return 0;
    for (i = 0; i < n; i += 2) {
        x = (s[i] | 0x20) - 'a'; y = s[i + 1] - '1';
        if (x < 0 || x > 7 || y < 0 || y > 7) return 0;
        if (!moves(b[c], b[!c])) {
            c = !c;
            if (!moves(b[c], b[!c])) return 0;      /* 終局後の手 */
        }
        if (!(moves(b[c], b[!c]) >> (x + y * 8) & 1)) return 0;
        f = flips(b[c], b[!c], x + y * 8);
        b[c] |= f | BIT(x + y * 8); b[!c] &= ~f; c = !c;
    }
    return 1;
}

/* ---- JNI ---- */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    initRays();
    setWeights(DEFW);
    return JNI_VERSION_1_6;
}

#define JF(r, name) JNIEXPORT r JNICALL Java_net_daldalix_reversi_RevGame_##name
#define COL(c) ((c) == 1 || (c) == 2)

/* 別スレッドで探索中なら中断させ、終わるまで待つ (最大約2秒)。戻り値 : 待ち切れなければ 1 */
static int quiesce(void)
{
    struct timespec ts = {0, 1000000};
    int i;
    for (i = 0; busy && i < 2000; i++) { stopFlag = 1; nanosleep(&ts, 0); }
    return busy;
}

JF(void, newInstance)(JNIEnv *env, jobject obj, jbyteArray bk, jint bl, jbyteArray pf, jint pl)
{
    signed char w[64];
    if (quiesce()) return;
    free(book); book = 0; bookLen = 0;
    if (bk && bl > 0 && bl <= (*env)->GetArrayLength(env, bk) && (book = malloc(bl))) {
        (*env)->GetByteArrayRegion(env, bk, 0, bl, (jbyte *)book); bookLen = bl;
    }
    if (pf && pl >= 64 && (*env)->GetArrayLength(env, pf) >= 64) (*env)->GetByteArrayRegion(env, pf, 0, 64, (jbyte *)w);
    else memcpy(w, DEFW, 64);
    setWeights(w);
    if (!tt) tt = calloc((size_t)1 << TTBITS, sizeof(TTE));
    bd[0] = START_B; bd[1] = START_W;
    rs = 0;
}

JF(void, destroyInstance)(JNIEnv *env, jobject obj)
{
    if (quiesce()) return;
    free(book); book = 0; bookLen = 0;
    free(tt); tt = 0;
}

JF(void, initBoard)(JNIEnv *env, jobject obj)
{
    bd[0] = START_B; bd[1] = START_W;
}

JF(jboolean, put)(JNIEnv *env, jobject obj, jint pos, jint c)
{
    u64 f;
    if (pos < 0 || pos > 63 || !COL(c) || ((bd[0] | bd[1]) >> pos & 1)) return JNI_FALSE;
    if (!(f = flips(bd[c - 1], bd[2 - c], pos))) return JNI_FALSE;
    bd[c - 1] |= f | BIT(pos); bd[2 - c] &= ~f;
    return JNI_TRUE;
}

JF(void, getBoard)(JNIEnv *env, jobject obj, jbyteArray a)
{
    jbyte b[64]; int i;
    u64 k = bd[0], w = bd[1];
    for (i = 0; i < 64; i++) b[i] = (k >> i & 1) ? 1 : (w >> i & 1) ? 2 : 0;
    if (a && (*env)->GetArrayLength(env, a) >= 64) (*env)->SetByteArrayRegion(env, a, 0, 64, b);
}

JF(jboolean, isPutOK)(JNIEnv *env, jobject obj, jint pos, jint c)
{
    return pos >= 0 && pos < 64 && COL(c) && (moves(bd[c - 1], bd[2 - c]) >> pos & 1);
}

JF(jboolean, isAnyWherePutOK)(JNIEnv *env, jobject obj, jint c)
{
    return COL(c) && moves(bd[c - 1], bd[2 - c]) != 0;
}

JF(jint, allPutOK)(JNIEnv *env, jobject obj, jintArray a, jint c)
{
    jint buf[64]; int n = 0, i, len = a ? (*env)->GetArrayLength(env, a) : 0;
    u64 m = COL(c) ? moves(bd[c - 1], bd[2 - c]) : 0;
    for (i = 0; i < 64; i++) if (m >> i & 1) buf[n++] = i;
    if (a) (*env)->SetIntArrayRegion(env, a, 0, n < len ? n : len, buf);
    return n;
}

JF(jint, getColorNum)(JNIEnv *env, jobject obj, jint c)
{
    return COL(c) ? PC(bd[c - 1]) : 0;
}

JF(jint, getNumber)(JNIEnv *env, jobject obj)
{
    return PC(bd[0] | bd[1]) - 3;
}

JF(jint, startSearch)(JNIEnv *env, jobject obj, jbyteArray rec, jint color, jint level, jboolean rand,
                      jint threads, jboolean table, jintArray evalTable, jintArray nRet)
{
    signed char r[64]; int tab[64], ret[8] = {0}, n, best, tb;
    memset(r, -1, 64);
    if (rec) { n = (*env)->GetArrayLength(env, rec); (*env)->GetByteArrayRegion(env, rec, 0, n < 64 ? n : 64, (jbyte *)r); }
    tb = table && evalTable && (*env)->GetArrayLength(env, evalTable) >= 64;
    if (!COL(color)) return -1;
    busy = 1;
    best = search(r, color, level, rand, tb, tab, ret);
    busy = 0;
    if (best == ABORT) return ABORT;
    if (tb) (*env)->SetIntArrayRegion(env, evalTable, 0, 64, tab);
    if (nRet) { n = (*env)->GetArrayLength(env, nRet); (*env)->SetIntArrayRegion(env, nRet, 0, n < 4 ? n : 4, ret); }
    (void)threads;
    return best;
}

JF(jint, stopSearch)(JNIEnv *env, jobject obj)
{
    stopFlag = 1;
    return 0;
}

JF(jboolean, isKIFString)(JNIEnv *env, jobject obj, jstring s)
{
    const char *c; int ok;
    if (!s || !(c = (*env)->GetStringUTFChars(env, s, 0))) return JNI_FALSE;
    ok = kifOK(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return ok ? JNI_TRUE : JNI_FALSE;
}
