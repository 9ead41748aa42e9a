/*
 * Holds the working state of the bitsliced steps as one object of package-private int fields, with
 * no methods of its own. Code in the same package reads and rewrites the fields directly, so every
 * step given the same instance sees the writes of the steps before it, and the order of those
 * steps decides the result. Nothing here resets a field, so values left by one pass stay until
 * something overwrites them; a new object is the only way this class offers to get all words back
 * to zero.
 */
package unnamed;

/**
 * The words that the bitsliced steps read and rewrite in place. Every word starts at 0.
 */
final class BitsliceState {
    /**
     * Each int is 32 bits wide, so a bitwise operation on one word acts on all 32 bit positions
     * together. The fields are plain, not volatile, and nothing here locks them, so sharing one
     * instance across threads gets no ordering or visibility guarantee from this class.
     */
    int A, B, C, D, E, F, H, I, J, K, L, M, N, O, P, Q, R, S, T, V, W, X, Y, Z, a, aA, aD, aE, aF,
        aG, aH, aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW, aX, aY, aa, ab, ad, ae,
        af, ag, ai, al, am, an, ao, ap, aq, ar, as, at, au, av, aw, ay, b, bA, bB, bC, bD, bE, bF,
        bG, bH, bI, bJ, bK, bL, bM, bN, bO, bQ, bR, bS, bT, bU, bV, bX, bY, bZ, ba, bb, be, bf, bg,
        bh, bi, bj, bk, bl, bn, bo, bp, br, bs, bt, bu, bv, bw, bx, by, c, cA, cB, cC, cD, cE, cF,
        ca, cb, cc, ce, cf, cg, ch, ci, cj, ck, cl, cm, cp, cq, cr, cs, ct, cu, cv, cw, cx, cy, cz,
        d, e, f, g, h, i, k, l, m, n, o, p, r, s, t, u, v, word0, word1, word10, word100, word101,
        word102, word103, word104, word105, word106, word107, word108, word11, word110, word111,
        word112, word113, word114, word115, word116, word118, word119, word12, word120, word121,
        word122, word123, word124, word125, word126, word127, word128, word129, word13, word130,
        word131, word132, word133, word134, word135, word136, word137, word138, word139, word14,
        word140, word141, word142, word143, word144, word145, word146, word147, word149, word15,
        word150, word151, word152, word153, word154, word155, word157, word158, word159, word16,
        word160, word161, word162, word163, word164, word17, word18, word19, word2, word20, word22,
        word23, word25, word26, word27, word28, word29, word3, word30, word31, word32, word33,
        word34, word35, word36, word37, word38, word39, word4, word40, word41, word43, word45,
        word46, word47, word48, word49, word5, word50, word51, word52, word53, word54, word55,
        word56, word57, word58, word59, word6, word60, word61, word62, word63, word64, word65,
        word66, word67, word68, word69, word7, word70, word71, word72, word73, word74, word75,
        word76, word77, word78, word79, word8, word80, word81, word82, word85, word86, word87,
        word88, word89, word9, word91, word92, word93, word94, word95, word96, word97, word98,
        word99, x, x0, x1, x10, x100, x101, x102, x103, x104, x105, x106, x107, x108, x109, x11,
        x110, x111, x112, x113, x114, x115, x116, x117, x118, x119, x12, x120, x121, x122, x123,
        x124, x125, x126, x127, x128, x129, x13, x130, x131, x132, x133, x134, x135, x136, x137,
        x138, x139, x14, x140, x141, x142, x143, x144, x145, x146, x147, x148, x149, x150, x151,
        x152, x153, x154, x155, x156, x157, x158, x159, x16, x160, x161, x162, x163, x164, x17, x18,
        x2, x20, x21, x22, x23, x24, x25, x26, x27, x28, x29, x3, x30, x31, x32, x33, x34, x35, x36,
        x37, x38, x39, x4, x40, x41, x42, x43, x44, x45, x46, x47, x49, x5, x50, x51, x52, x53, x54,
        x55, x56, x58, x59, x6, x60, x61, x62, x63, x64, x65, x66, x67, x68, x69, x70, x71, x72,
        x73, x74, x75, x76, x77, x78, x79, x8, x80, x81, x82, x83, x84, x85, x86, x87, x88, x89, x9,
        x90, x91, x92, x93, x94, x95, x96, x97, x98, x99, y;
}
