/*
 * Builds a large set of public static String arrays once, when the class is first initialized, and
 * leaves them for other code to read directly. Most are two-element arrays, and five are longer
 * tables. Every element is the return value of either StringLookup.lastIndexOf(int, String) or
 * StringResolver.valueOf(String, int), each called with an int literal and the empty string, so no
 * element is written here as text. All assignments run in source order inside one try, which means
 * that order decides which fields are populated if a call throws partway through. The fields are
 * neither final nor copied on read, so any code can replace an array or overwrite one of its
 * elements.
 */
package jp.co.ixvano.carriermail;

/**
 * Every member is static and no constructor is declared, so the compiler supplies a public
 * no-argument one; an instance gives no access beyond what the class name already gives. None of
 * the fields is a compile-time constant, so the first read or write of any of them triggers class
 * initialization and runs the static block. The JVM's initialization lock makes any other thread
 * that touches the class meanwhile wait until the block has finished or failed.
 */
public class MailStrings {
    /**
     * Each strPair field receives a new two-element array in the static block, with slot 0 and
     * slot 1 filled by two separate calls evaluated left to right. The field stays null if a
     * CarrierMailStateException is thrown at or before its own assignment. It also reads as null
     * to code running on the initializing thread before its assignment is reached. A reader that
     * indexes into it without a null check would then throw NullPointerException.
     */
    public static String[] strPairAa;
    public static String[] strPairAb;
    public static String[] strPairAc;
    public static String[] strPairAd;
    public static String[] strPairAe;
    public static String[] strPairAf;
    public static String[] strPairAg;
    public static String[] strPairAh;
    public static String[] strPairAi;
    public static String[] strPairAj;
    public static String[] strPairAk;
    public static String[] strPairAl;
    public static String[] strPairAm;
    public static String[] strPairAn;
    public static String[] strPairAo;
    public static String[] strPairAp;
    public static String[] strPairAq;
    public static String[] strPairAr;
    public static String[] strPairAs;
    public static String[] strPairAt;
    public static String[] strPairAu;
    public static String[] strPairAv;
    public static String[] strPairAw;
    public static String[] strPairAx;
    public static String[] strPairAy;
    public static String[] strPairAz;
    public static String[] strPairA_;
    public static String[] strPairA0;
    public static String[] strPairA1;
    public static String[] strPairA2;
    public static String[] strPairA3;
    public static String[] strPairA4;
    public static String[] strPairA5;
    public static String[] strPairA6;
    public static String[] strPairA7;
    public static String[] strPairA8;
    public static String[] strPairA9;
    public static String[] strPairBa;
    public static String[] strPairBb;
    public static String[] strPairBc;
    public static String[] strPairBd;
    public static String[] strPairBe;
    public static String[] strPairBf;
    public static String[] strPairBg;
    public static String[] strPairBh;
    public static String[] strPairBi;
    public static String[] strPairBj;
    public static String[] strPairBk;
    public static String[] strPairBl;
    public static String[] strPairBm;
    public static String[] strPairBn;
    public static String[] strPairBo;
    public static String[] strPairBp;
    public static String[] strPairBq;
    public static String[] strPairBr;
    public static String[] strPairBs;
    public static String[] strPairBt;
    public static String[] strPairBu;
    public static String[] strPairBv;
    public static String[] strPairBw;
    public static String[] strPairBx;
    public static String[] strPairBy;
    public static String[] strPairBz;
    public static String[] strPairB_;
    public static String[] strPairB0;
    public static String[] strPairB1;
    public static String[] strPairB2;
    public static String[] strPairB3;
    public static String[] strPairB4;
    public static String[] strPairB5;
    public static String[] strPairB6;
    public static String[] strPairB7;
    public static String[] strPairB8;
    public static String[] strPairB9;
    public static String[] strPairCa;
    public static String[] strPairCb;
    public static String[] strPairCc;
    public static String[] strPairCd;
    public static String[] strPairCe;
    public static String[] strPairCf;
    public static String[] strPairCg;
    public static String[] strPairCh;
    public static String[] strPairCi;
    public static String[] strPairCj;
    public static String[] strPairCk;
    public static String[] strPairCl;
    public static String[] strPairCm;
    public static String[] strPairCn;
    public static String[] strPairCo;
    public static String[] strPairCp;
    public static String[] strPairCq;
    public static String[] strPairCr;
    public static String[] strPairCs;
    public static String[] strPairCt;
    public static String[] strPairCu;
    public static String[] strPairCv;
    public static String[] strPairCw;
    public static String[] strPairCx;
    public static String[] strPairCy;
    public static String[] strPairCz;
    public static String[] strPairC_;
    public static String[] strPairC0;
    public static String[] strPairC1;
    public static String[] strPairC2;
    public static String[] strPairC3;
    public static String[] strPairC4;
    public static String[] strPairC5;
    public static String[] strPairC6;
    public static String[] strPairC7;
    public static String[] strPairC8;
    public static String[] strPairC9;
    public static String[] strPairDa;
    public static String[] strPairDb;
    public static String[] strPairDc;
    public static String[] strPairDd;
    public static String[] strPairDe;
    public static String[] strPairDf;
    public static String[] strPairDg;
    public static String[] strPairDh;
    public static String[] strPairDi;
    public static String[] strPairDj;
    public static String[] strPairDk;
    public static String[] strPairDl;
    public static String[] strPairDm;
    public static String[] strPairDn;
    public static String[] strPairDp;
    public static String[] strPairDq;
    public static String[] strPairDr;
    public static String[] strPairDs;
    public static String[] strPairDt;
    public static String[] strPairDu;
    public static String[] strPairDv;
    public static String[] strPairDw;
    public static String[] strPairDx;
    public static String[] strPairDy;
    public static String[] strPairDz;
    public static String[] strPairD_;
    public static String[] strPairD0;
    public static String[] strPairD1;
    public static String[] strPairD2;
    public static String[] strPairD3;
    public static String[] strPairD4;
    public static String[] strPairD5;
    public static String[] strPairD6;
    public static String[] strPairD7;
    public static String[] strPairD8;
    public static String[] strPairD9;
    public static String[] strPairEa;
    public static String[] strPairEb;
    public static String[] strPairEc;
    public static String[] strPairEd;
    public static String[] strPairEe;
    public static String[] strPairEf;
    public static String[] strPairEg;
    public static String[] strPairEh;
    public static String[] strPairEi;
    public static String[] strPairEj;
    public static String[] strPairEk;
    public static String[] strPairEl;
    public static String[] strPairEm;
    public static String[] strPairEn;
    public static String[] strPairEo;
    public static String[] strPairEp;
    public static String[] strPairEq;
    public static String[] strPairEr;
    public static String[] strPairEs;
    public static String[] strPairEt;
    public static String[] strPairEu;
    public static String[] strPairEv;
    public static String[] strPairEw;
    public static String[] strPairEx;
    public static String[] strPairEy;
    public static String[] strPairEz;
    public static String[] strPairE_;
    public static String[] strPairE0;
    public static String[] strPairE1;
    public static String[] strPairE2;
    public static String[] strPairE3;
    public static String[] strPairE4;
    public static String[] strPairE5;
    public static String[] strPairE6;
    public static String[] strPairE7;
    public static String[] strPairE8;
    public static String[] strPairE9;
    public static String[] strPairFa;
    public static String[] strPairFb;
    public static String[] strPairFc;
    public static String[] strPairFd;
    public static String[] strPairFe;
    public static String[] strPairFf;
    public static String[] strPairFg;
    public static String[] strPairFh;
    public static String[] strPairFi;
    public static String[] strPairFj;
    public static String[] strPairFk;
    public static String[] strPairFl;
    public static String[] strPairFm;
    public static String[] strPairFn;
    public static String[] strPairFo;
    public static String[] strPairFp;
    public static String[] strPairFq;
    public static String[] strPairFr;
    public static String[] strPairFs;
    public static String[] strPairFt;
    public static String[] strPairFu;
    public static String[] strPairFv;
    public static String[] strPairFw;
    public static String[] strPairFx;
    public static String[] strPairFy;
    public static String[] strPairFz;
    public static String[] strPairF_;
    public static String[] strPairF0;
    public static String[] strPairF1;
    public static String[] strPairF2;
    public static String[] strPairF3;
    public static String[] strPairF4;
    public static String[] strPairF5;
    public static String[] strPairF6;
    public static String[] strPairF7;
    public static String[] strPairF8;
    public static String[] strPairF9;
    public static String[] strPairGa;
    public static String[] strPairGb;
    public static String[] strPairGc;
    public static String[] strPairGd;
    public static String[] strPairGe;
    public static String[] strPairGf;
    public static String[] strPairGg;
    public static String[] strPairGh;
    public static String[] strPairGi;
    public static String[] strPairGj;
    public static String[] strPairGk;
    public static String[] strPairGl;
    public static String[] strPairGm;
    public static String[] strPairGn;
    public static String[] strPairGo;
    public static String[] strPairGp;
    public static String[] strPairGq;
    public static String[] strPairGr;
    public static String[] strPairGs;
    public static String[] strPairGt;
    public static String[] strPairGu;
    public static String[] strPairGv;
    public static String[] strPairGw;
    public static String[] strPairGx;
    public static String[] strPairGy;
    public static String[] strPairGz;
    public static String[] strPairG_;
    public static String[] strPairG0;
    public static String[] strPairG1;
    public static String[] strPairG2;
    public static String[] strPairG3;
    public static String[] strPairG4;
    public static String[] strPairG5;
    public static String[] strPairG6;
    public static String[] strPairG7;
    public static String[] strPairG8;
    public static String[] strPairG9;
    public static String[] strPairHa;
    public static String[] strPairHb;
    public static String[] strPairHc;
    public static String[] strPairHd;
    public static String[] strPairHe;
    public static String[] strPairHf;
    public static String[] strPairHg;
    public static String[] strPairHh;
    public static String[] strPairHi;
    public static String[] strPairHj;
    public static String[] strPairHk;
    public static String[] strPairHl;
    public static String[] strPairHm;
    public static String[] strPairHn;
    public static String[] strPairHo;
    public static String[] strPairHp;
    public static String[] strPairHq;
    public static String[] strPairHr;
    public static String[] strPairHs;
    public static String[] strPairHt;
    public static String[] strPairHu;
    public static String[] strPairHv;
    public static String[] strPairHw;
    public static String[] strPairHx;
    public static String[] strPairHy;
    public static String[] strPairHz;
    public static String[] strPairH_;
    public static String[] strPairH0;
    public static String[] strPairH1;
    public static String[] strPairH2;
    public static String[] strPairH3;
    public static String[] strPairH4;
    public static String[] strPairH5;
    public static String[] strPairH6;
    public static String[] strPairH7;
    public static String[] strPairH8;
    public static String[] strPairH9;
    public static String[] strPairIa;
    public static String[] strPairIb;
    public static String[] strPairIc;
    public static String[] strPairId;
    public static String[] strPairIe;
    public static String[] strPairIg;
    public static String[] strPairIh;
    public static String[] strPairIi;
    public static String[] strPairIj;
    public static String[] strPairIk;
    public static String[] strPairIl;
    public static String[] strPairIm;
    public static String[] strPairIn;
    public static String[] strPairIo;
    public static String[] strPairIp2;
    public static String[] strPairIq;
    public static String[] strPairIr;
    public static String[] strPairIs;
    public static String[] strPairIt;
    public static String[] strPairIu;
    public static String[] strPairIv;
    public static String[] strPairIw;
    public static String[] strPairIx;
    public static String[] strPairIy;
    public static String[] strPairIz;
    public static String[] strPairI_;
    public static String[] strPairI0;
    public static String[] strPairI1;
    public static String[] strPairI2;
    public static String[] strPairI3;
    public static String[] strPairI4;
    public static String[] strPairI5;
    public static String[] strPairI6;
    public static String[] strPairI7;
    public static String[] strPairI8;
    public static String[] strPairI9;
    public static String[] strPairJa;
    public static String[] strPairJb;
    public static String[] strPairJc;
    public static String[] strPairJd;
    public static String[] strPairJe;
    public static String[] strPairJf;
    public static String[] strPairJg;
    public static String[] strPairJh;
    public static String[] strPairJi;
    public static String[] strPairJj;
    public static String[] strPairJk;
    public static String[] strPairJl;
    public static String[] strPairJm;
    public static String[] strPairJn;
    public static String[] strPairJo;
    public static String[] strPairJp3;
    public static String[] strPairJq;
    public static String[] strPairJr;
    public static String[] strPairJs;
    public static String[] strPairJt;
    public static String[] strPairJu;
    public static String[] strPairJv;
    public static String[] strPairJw;
    public static String[] strPairJx;
    public static String[] strPairJy;
    public static String[] strPairJz;
    public static String[] strPairJ_;
    public static String[] strPairJ0;
    public static String[] strPairJ1;
    public static String[] strPairJ2;
    public static String[] strPairJ3;
    public static String[] strPairJ4;
    public static String[] strPairJ5;
    public static String[] strPairJ6;
    public static String[] strPairJ7;
    public static String[] strPairJ8;
    public static String[] strPairJ9;
    public static String[] strPairKa;
    public static String[] strPairKb;
    public static String[] strPairKc;
    public static String[] strPairKd;
    public static String[] strPairKe;
    public static String[] strPairKf;
    public static String[] strPairKg;
    public static String[] strPairKh;
    public static String[] strPairKi;
    public static String[] strPairKj;
    public static String[] strPairKk;
    public static String[] strPairKl;
    public static String[] strPairKm;
    public static String[] strPairKn;
    public static String[] strPairKo;
    public static String[] strPairKp;
    public static String[] strPairKq;
    public static String[] strPairKr;
    public static String[] strPairKs;
    public static String[] strPairKt;
    public static String[] strPairKu;
    public static String[] strPairKv;
    public static String[] strPairKw;
    public static String[] strPairKx;
    public static String[] strPairKy;
    public static String[] strPairKz;
    public static String[] strPairK_;
    public static String[] strPairK0;
    public static String[] strPairK1;
    public static String[] strPairK2;
    public static String[] strPairK3;
    public static String[] strPairK4;
    public static String[] strPairK5;
    public static String[] strPairK6;
    public static String[] strPairK7;
    public static String[] strPairK8;
    public static String[] strPairK9;
    public static String[] strPairLa;
    public static String[] strPairLb;
    public static String[] strPairLc;
    public static String[] strPairLd;
    public static String[] strPairLe;
    public static String[] strPairLf;
    public static String[] strPairLg;
    public static String[] strPairLh;
    public static String[] strPairLi;
    public static String[] strPairLj;
    public static String[] strPairLk;
    public static String[] strPairLl;
    public static String[] strPairLm;
    public static String[] strPairLn;
    public static String[] strPairLo;
    /**
     * The strTable fields hold arrays longer than the pairs, each sized by the number of elements
     * in its initializer. Their entries have no names, so an entry can only be reached by its
     * zero-based position, and inserting or removing one shifts the index of every entry after it.
     * Declaration order has no effect at run time; only the order of the assignments in the static
     * block matters.
     */
    public static String[] strTableLp;
    public static String[] strTableLq;
    public static String[] strTableLr;
    public static String[] strTableLs;
    /**
     * strTableLt is declared last and also assigned last, so it is the first field to be left null
     * by a failure anywhere in the block and the only field left null by a failure in its own
     * initializer alone.
     */
    public static String[] strTableLt;

    static {
        // One try wraps every assignment, so there is no per-field recovery: the first
        // CarrierMailStateException skips all remaining statements. Other exception types are not
        // caught. A RuntimeException escaping a static initializer surfaces wrapped in
        // ExceptionInInitializerError, and an Error propagates unchanged. In either case the JVM
        // marks the class erroneous, and every later use throws NoClassDefFoundError instead of
        // running the block again.
        try {
            // Java evaluates all elements of an array initializer, left to right, before the
            // finished array is stored. If the second call throws, strPairAa stays null rather
            // than holding a half-filled array, and the same holds for every assignment below.
            // Slot 0 uses the StringLookup shape (int first, string second) and slot 1 the
            // StringResolver shape (string first, int second). A literal such as 0xFFFFFFE1 has
            // the sign bit set, so as a Java int it is negative: 0xFFFFFFE1 is -31.
            strPairAa = new String[] {StringLookup.lastIndexOf(0x005C, ""), StringResolver.valueOf("", 0xFFFFFFE1)};
            // No statement reads a field set by an earlier one, so statements can be reordered
            // without changing any single call. Reordering does change which fields survive a
            // failure partway through, since only the statements before the failing call have run.
            strPairAb = new String[] {StringResolver.valueOf("", 0x054D), StringResolver.valueOf("", 0x004E)};
            strPairAc = new String[] {StringResolver.valueOf("", 0x0089), StringResolver.valueOf("", 0x0027)};
            strPairAd = new String[] {StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0B91, "")};
            // strPairAe's two elements are written exactly as strPairKt's, with the same method,
            // same shape and same literals in the same slots. Whether the two arrays hold equal
            // strings depends only on what the called methods return for those inputs. They are
            // still distinct array objects, so storing into one never changes the other.
            strPairAe = new String[] {StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x0005)};
            strPairAf = new String[] {StringLookup.lastIndexOf(0x001D, ""), StringResolver.valueOf("", 0x001F)};
            strPairAg = new String[] {StringResolver.valueOf("", 0x0069), StringResolver.valueOf("", 0x029F)};
            strPairAh = new String[] {StringLookup.lastIndexOf(0x00AB, ""), StringResolver.valueOf("", 0x0069)};
            strPairAi = new String[] {StringResolver.valueOf("", 0x002C), StringResolver.valueOf("", 0x03A3)};
            strPairAj = new String[] {StringResolver.valueOf("", 0x003C), StringLookup.lastIndexOf(0x0087, "")};
            // Both slots of strPairAk come from StringLookup.lastIndexOf and differ only in the
            // int argument. Because every call in this block passes the empty string, the int and
            // the choice of method are the only inputs that vary between calls.
            strPairAk = new String[] {StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x0777, "")};
            strPairAl = new String[] {StringResolver.valueOf("", 0x040D), StringResolver.valueOf("", 0x01E3)};
            // 0xFFFFFFB2 in slot 0 is a negative int, while slot 1 takes the small positive
            // 0x0004. Both are passed straight through with no range check here, so any validation
            // of the value belongs to the called method.
            strPairAm = new String[] {StringResolver.valueOf("", 0xFFFFFFB2), StringLookup.lastIndexOf(0x0004, "")};
            strPairAn = new String[] {StringResolver.valueOf("", 0x000D), StringResolver.valueOf("", 0x0005)};
            strPairAo = new String[] {StringLookup.lastIndexOf(0xFFFFFFF6, ""), StringResolver.valueOf("", 0x0004)};
            strPairAp = new String[] {StringResolver.valueOf("", 0x00B7), StringLookup.lastIndexOf(0xFFFFFFF7, "")};
            strPairAq = new String[] {StringLookup.lastIndexOf(0x04DF, ""), StringLookup.lastIndexOf(0x001A, "")};
            strPairAr = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0xFFFFFFA5, "")};
            strPairAs = new String[] {StringResolver.valueOf("", 0x006F), StringLookup.lastIndexOf(0x00C2, "")};
            strPairAt = new String[] {StringResolver.valueOf("", 0x07CB), StringLookup.lastIndexOf(0x009C, "")};
            strPairAu = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x0081)};
            strPairAv = new String[] {StringLookup.lastIndexOf(0x0083, ""), StringLookup.lastIndexOf(0xFFFFFFFA, "")};
            strPairAw = new String[] {StringResolver.valueOf("", 0x0070), StringLookup.lastIndexOf(0x0003, "")};
            // strPairAx is written exactly as strPairBn, with StringResolver in both slots and
            // literals 0x0003 then 0x0004. A change meant to keep the two arrays alike has to be
            // made in both statements.
            strPairAx = new String[] {StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0x0004)};
            strPairAy = new String[] {StringResolver.valueOf("", 0x00A4), StringResolver.valueOf("", 0x029B)};
            strPairAz = new String[] {StringResolver.valueOf("", 0xFFFFFFDA), StringResolver.valueOf("", 0x018F)};
            strPairA_ = new String[] {StringResolver.valueOf("", 0x000E), StringResolver.valueOf("", 0x0003)};
            strPairA0 = new String[] {StringLookup.lastIndexOf(0xFFFFFFB7, ""), StringResolver.valueOf("", 0x0065)};
            strPairA1 = new String[] {StringLookup.lastIndexOf(0x002D, ""), StringLookup.lastIndexOf(0x0237, "")};
            strPairA2 = new String[] {StringLookup.lastIndexOf(0x008F, ""), StringLookup.lastIndexOf(0xFFFFFFF9, "")};
            strPairA3 = new String[] {StringResolver.valueOf("", 0x0555), StringLookup.lastIndexOf(0x0071, "")};
            strPairA4 = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x0005, "")};
            strPairA5 = new String[] {StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x00C2, "")};
            strPairA6 = new String[] {StringResolver.valueOf("", 0x0064), StringLookup.lastIndexOf(0x04C9, "")};
            strPairA7 = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0xFFFFFFFC, "")};
            // Large literals such as 0x0999 sit next to small ones such as 0x0004 and negative
            // ones such as 0xFFFFFFBB throughout the block. Nothing here bounds them, so the
            // accepted range is whatever the two called methods accept, and an unaccepted value
            // surfaces as whatever exception those methods throw.
            strPairA8 = new String[] {StringLookup.lastIndexOf(0x0999, ""), StringResolver.valueOf("", 0xFFFFFFBB)};
            strPairA9 = new String[] {StringLookup.lastIndexOf(0x0249, ""), StringLookup.lastIndexOf(0x00CE, "")};

            // The blank lines in the block only group statements visually. Evaluation continues
            // straight from strPairA9 into strPairBa with nothing in between, and the single try
            // still covers every statement.
            strPairBa = new String[] {StringLookup.lastIndexOf(0x00B9, ""), StringLookup.lastIndexOf(0x0637, "")};
            strPairBb = new String[] {StringResolver.valueOf("", 0x0066), StringResolver.valueOf("", 0x0171)};
            strPairBc = new String[] {StringLookup.lastIndexOf(0x05C3, ""), StringResolver.valueOf("", 0x0325)};
            strPairBd = new String[] {StringLookup.lastIndexOf(0x003A, ""), StringLookup.lastIndexOf(0x0004, "")};
            strPairBe = new String[] {StringResolver.valueOf("", 0x0044), StringLookup.lastIndexOf(0x0005, "")};
            strPairBf = new String[] {StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x00A3)};
            strPairBg = new String[] {StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0253, "")};
            strPairBh = new String[] {StringResolver.valueOf("", 0x00CB), StringLookup.lastIndexOf(0x0069, "")};
            strPairBi = new String[] {StringResolver.valueOf("", 0x0393), StringResolver.valueOf("", 0x008D)};
            strPairBj = new String[] {StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x007A, "")};
            strPairBk = new String[] {StringResolver.valueOf("", 0x0231), StringLookup.lastIndexOf(0x0006, "")};
            strPairBl = new String[] {StringResolver.valueOf("", 0x03B1), StringResolver.valueOf("", 0x04B9)};
            strPairBm = new String[] {StringResolver.valueOf("", 0x0023), StringLookup.lastIndexOf(0x04B9, "")};
            // strPairBn matches strPairAx call for call, so if either call throws here, the
            // identical call made earlier for strPairAx would have had the same arguments. The
            // order of statements alone does not tell which of the two would fail, because that
            // depends on the called methods.
            strPairBn = new String[] {StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0x0004)};
            strPairBo = new String[] {StringResolver.valueOf("", 0x02DF), StringResolver.valueOf("", 0x0005)};
            strPairBp = new String[] {StringLookup.lastIndexOf(0x0045, ""), StringLookup.lastIndexOf(0xFFFFFFC6, "")};
            strPairBq = new String[] {StringResolver.valueOf("", 0x041D), StringResolver.valueOf("", 0x009A)};
            strPairBr = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0x083B, "")};
            // Both slots use StringLookup, and slot 0 is the negative int 0xFFFFFFFA, which is -6,
            // followed by the positive 0x0003. Negative and positive arguments mix freely within
            // one pair and across the block.
            strPairBs = new String[] {StringLookup.lastIndexOf(0xFFFFFFFA, ""), StringLookup.lastIndexOf(0x0003, "")};
            strPairBt = new String[] {StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x0023, "")};
            strPairBu = new String[] {StringLookup.lastIndexOf(0xFFFFFFE6, ""), StringLookup.lastIndexOf(0xFFFFFFF9, "")};
            strPairBv = new String[] {StringResolver.valueOf("", 0x0015), StringLookup.lastIndexOf(0x05ED, "")};
            strPairBw = new String[] {StringLookup.lastIndexOf(0x0032, ""), StringLookup.lastIndexOf(0x00AA, "")};
            strPairBx = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0x0157, "")};
            strPairBy = new String[] {StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x0005, "")};
            strPairBz = new String[] {StringLookup.lastIndexOf(0x0273, ""), StringLookup.lastIndexOf(0x0062, "")};

            // strPairB_ ends in an underscore, and every letter group has such a field. Like the
            // rest, it gets its array only after both of its calls return.
            strPairB_ = new String[] {StringLookup.lastIndexOf(0x052B, ""), StringResolver.valueOf("", 0x0005)};
            strPairB0 = new String[] {StringResolver.valueOf("", 0x0561), StringResolver.valueOf("", 0x0129)};
            strPairB1 = new String[] {StringLookup.lastIndexOf(0x0025, ""), StringResolver.valueOf("", 0x000B)};
            strPairB2 = new String[] {StringLookup.lastIndexOf(0x002F, ""), StringLookup.lastIndexOf(0x0089, "")};
            strPairB3 = new String[] {StringResolver.valueOf("", 0x0031), StringLookup.lastIndexOf(0x0489, "")};
            strPairB4 = new String[] {StringResolver.valueOf("", 0x057B), StringResolver.valueOf("", 0x083D)};
            strPairB5 = new String[] {StringLookup.lastIndexOf(0xFFFFFFCC, ""), StringResolver.valueOf("", 0x0003)};
            strPairB6 = new String[] {StringLookup.lastIndexOf(0x0021, ""), StringLookup.lastIndexOf(0xFFFFFFC7, "")};
            strPairB7 = new String[] {StringLookup.lastIndexOf(0xFFFFFFDA, ""), StringResolver.valueOf("", 0x005C)};
            strPairB8 = new String[] {StringLookup.lastIndexOf(0x0CA1, ""), StringResolver.valueOf("", 0x0038)};
            strPairB9 = new String[] {StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x009F, "")};
            strPairCa = new String[] {StringResolver.valueOf("", 0x004F), StringResolver.valueOf("", 0x0060)};
            strPairCb = new String[] {StringResolver.valueOf("", 0x0026), StringResolver.valueOf("", 0x0E0F)};
            // Both slots of strPairCc make the same call with the same argument,
            // StringLookup.lastIndexOf(0x0005, ""). The two strings can differ only if that
            // method's result depends on something besides its arguments.
            strPairCc = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x0005, "")};
            strPairCd = new String[] {StringLookup.lastIndexOf(0x001E, ""), StringLookup.lastIndexOf(0x0004, "")};
            strPairCe = new String[] {StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0xFFFFFF9E)};
            strPairCf = new String[] {StringLookup.lastIndexOf(0x0601, ""), StringLookup.lastIndexOf(0x0006, "")};
            strPairCg = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x0993)};
            strPairCh = new String[] {StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x0002)};
            strPairCi = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringResolver.valueOf("", 0x0020)};
            strPairCj = new String[] {StringResolver.valueOf("", 0x000B), StringResolver.valueOf("", 0x0006)};
            strPairCk = new String[] {StringResolver.valueOf("", 0xFFFFFFAC), StringResolver.valueOf("", 0x0018)};
            strPairCl = new String[] {StringLookup.lastIndexOf(0x006B, ""), StringResolver.valueOf("", 0x0003)};
            strPairCm = new String[] {StringLookup.lastIndexOf(0x00AB, ""), StringLookup.lastIndexOf(0x0078, "")};
            strPairCn = new String[] {StringLookup.lastIndexOf(0x023F, ""), StringLookup.lastIndexOf(0x00C3, "")};
            // strPairCo is built from two identical StringLookup calls with 0x0004, the same
            // source as strPairK3. Equal source does not make the two fields share an array; each
            // assignment creates its own.
            strPairCo = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0x0004, "")};
            strPairCp = new String[] {StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x006D, "")};
            strPairCq = new String[] {StringResolver.valueOf("", 0x006D), StringResolver.valueOf("", 0x05E1)};
            strPairCr = new String[] {StringResolver.valueOf("", 0x0415), StringLookup.lastIndexOf(0x000D, "")};
            strPairCs = new String[] {StringLookup.lastIndexOf(0x0019, ""), StringLookup.lastIndexOf(0x00AB, "")};
            strPairCt = new String[] {StringResolver.valueOf("", 0x003F), StringResolver.valueOf("", 0x00CD)};
            strPairCu = new String[] {StringLookup.lastIndexOf(0xFFFFFFB9, ""), StringLookup.lastIndexOf(0x05F1, "")};
            strPairCv = new String[] {StringResolver.valueOf("", 0xFFFFFFF6), StringLookup.lastIndexOf(0x000D, "")};
            strPairCw = new String[] {StringLookup.lastIndexOf(0x0D0B, ""), StringLookup.lastIndexOf(0x0003, "")};
            strPairCx = new String[] {StringResolver.valueOf("", 0x000C), StringResolver.valueOf("", 0x003C)};
            strPairCy = new String[] {StringLookup.lastIndexOf(0x0055, ""), StringLookup.lastIndexOf(0xFFFFFFDF, "")};
            strPairCz = new String[] {StringResolver.valueOf("", 0x00CF), StringResolver.valueOf("", 0xFFFFFF95)};

            strPairC_ = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x0887)};
            strPairC0 = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x06E3)};
            strPairC1 = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x00FF)};
            strPairC2 = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x0D23, "")};
            strPairC3 = new String[] {StringLookup.lastIndexOf(0x0052, ""), StringLookup.lastIndexOf(0x0062, "")};
            strPairC4 = new String[] {StringResolver.valueOf("", 0x006F), StringResolver.valueOf("", 0x0006)};
            strPairC5 = new String[] {StringResolver.valueOf("", 0xFFFFFFF1), StringResolver.valueOf("", 0xFFFFFFCC)};
            strPairC6 = new String[] {StringResolver.valueOf("", 0x04C9), StringResolver.valueOf("", 0x0060)};
            strPairC7 = new String[] {StringLookup.lastIndexOf(0x0066, ""), StringResolver.valueOf("", 0x0006)};
            strPairC8 = new String[] {StringLookup.lastIndexOf(0x008C, ""), StringLookup.lastIndexOf(0x0005, "")};
            // 0xFFFFFFFF is the int -1. It reaches StringLookup here and in strPairDd, and
            // StringResolver in strPairF2 and strPairG6, so the same number goes to both methods
            // in different pairs.
            strPairC9 = new String[] {StringLookup.lastIndexOf(0xFFFFFFFF, ""), StringResolver.valueOf("", 0x0441)};
            strPairDa = new String[] {StringResolver.valueOf("", 0xFFFFFFAB), StringResolver.valueOf("", 0x0027)};
            // strPairDb reuses existing expressions: slot 0 matches strPairCw's slot 0,
            // StringLookup.lastIndexOf(0x0D0B, ""), and slot 1 matches strPairCr's slot 0,
            // StringResolver.valueOf("", 0x0415). The same call can therefore feed different
            // fields and different slot positions.
            strPairDb = new String[] {StringLookup.lastIndexOf(0x0D0B, ""), StringResolver.valueOf("", 0x0415)};
            strPairDc = new String[] {StringLookup.lastIndexOf(0xFFFFFFF3, ""), StringResolver.valueOf("", 0x004E)};
            strPairDd = new String[] {StringLookup.lastIndexOf(0xFFFFFFFF, ""), StringLookup.lastIndexOf(0x07E5, "")};
            strPairDe = new String[] {StringResolver.valueOf("", 0x0090), StringLookup.lastIndexOf(0xFFFFFFD9, "")};
            strPairDf = new String[] {StringLookup.lastIndexOf(0x007F, ""), StringLookup.lastIndexOf(0x0145, "")};
            strPairDg = new String[] {StringResolver.valueOf("", 0x0044), StringResolver.valueOf("", 0x0003)};
            strPairDh = new String[] {StringResolver.valueOf("", 0x0383), StringResolver.valueOf("", 0x078F)};
            strPairDi = new String[] {StringResolver.valueOf("", 0x0113), StringLookup.lastIndexOf(0x0033, "")};
            strPairDj = new String[] {StringResolver.valueOf("", 0x05F1), StringResolver.valueOf("", 0x0405)};
            strPairDk = new String[] {StringResolver.valueOf("", 0x0353), StringResolver.valueOf("", 0x0129)};
            strPairDl = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x00EB)};
            strPairDm = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x0025)};
            // strPairDn is followed directly by strPairDp in both the declarations and this block.
            // Fields are assigned in the order the statements appear, not in alphabetical order of
            // their names.
            strPairDn = new String[] {StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0x0006, "")};
            strPairDp = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0xFFFFFFAD, "")};
            strPairDq = new String[] {StringResolver.valueOf("", 0x0813), StringResolver.valueOf("", 0x003C)};
            strPairDr = new String[] {StringLookup.lastIndexOf(0x00BC, ""), StringLookup.lastIndexOf(0x0004, "")};
            strPairDs = new String[] {StringLookup.lastIndexOf(0xFFFFFFCA, ""), StringResolver.valueOf("", 0x0017)};
            strPairDt = new String[] {StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0x00AF, "")};
            strPairDu = new String[] {StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x0D89)};
            strPairDv = new String[] {StringLookup.lastIndexOf(0x0015, ""), StringResolver.valueOf("", 0xFFFFFFD4)};
            strPairDw = new String[] {StringLookup.lastIndexOf(0x005D, ""), StringResolver.valueOf("", 0x0D23)};
            strPairDx = new String[] {StringLookup.lastIndexOf(0xFFFFFFF7, ""), StringLookup.lastIndexOf(0x05CD, "")};
            strPairDy = new String[] {StringLookup.lastIndexOf(0x0461, ""), StringResolver.valueOf("", 0x001D)};
            strPairDz = new String[] {StringLookup.lastIndexOf(0x005A, ""), StringResolver.valueOf("", 0xFFFFFFF1)};

            strPairD_ = new String[] {StringResolver.valueOf("", 0xFFFFFFD5), StringLookup.lastIndexOf(0x0016, "")};
            strPairD0 = new String[] {StringLookup.lastIndexOf(0x0022, ""), StringResolver.valueOf("", 0x0031)};
            strPairD1 = new String[] {StringLookup.lastIndexOf(0x0627, ""), StringLookup.lastIndexOf(0x0006, "")};
            strPairD2 = new String[] {StringResolver.valueOf("", 0x0573), StringLookup.lastIndexOf(0x0001, "")};
            strPairD3 = new String[] {StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0x0059, "")};
            strPairD4 = new String[] {StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x0AE9)};
            strPairD5 = new String[] {StringResolver.valueOf("", 0x005E), StringResolver.valueOf("", 0x0051)};
            strPairD6 = new String[] {StringLookup.lastIndexOf(0x0039, ""), StringResolver.valueOf("", 0x0861)};
            strPairD7 = new String[] {StringLookup.lastIndexOf(0x0060, ""), StringLookup.lastIndexOf(0x006D, "")};
            strPairD8 = new String[] {StringResolver.valueOf("", 0x006D), StringResolver.valueOf("", 0xFFFFFFF0)};
            // Slot 1 here, StringLookup.lastIndexOf(0x0639, ""), is the same expression as
            // strPairEu's slot 1. strPairEj and strPairJo pass 0x0639 to StringResolver instead,
            // so an equal literal does not by itself mean an equal call.
            strPairD9 = new String[] {StringLookup.lastIndexOf(0xFFFFFFEB, ""), StringLookup.lastIndexOf(0x0639, "")};
            strPairEa = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x013F, "")};
            strPairEb = new String[] {StringResolver.valueOf("", 0x0025), StringResolver.valueOf("", 0x0003)};
            strPairEc = new String[] {StringResolver.valueOf("", 0x09C3), StringLookup.lastIndexOf(0x00B6, "")};
            strPairEd = new String[] {StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0xFFFFFFD5, "")};
            strPairEe = new String[] {StringResolver.valueOf("", 0xFFFFFFA0), StringLookup.lastIndexOf(0x0006, "")};
            strPairEf = new String[] {StringResolver.valueOf("", 0xFFFFFFF4), StringResolver.valueOf("", 0x00BD)};
            strPairEg = new String[] {StringLookup.lastIndexOf(0xFFFFFFE3, ""), StringResolver.valueOf("", 0x00A5)};
            strPairEh = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0x0006, "")};
            strPairEi = new String[] {StringLookup.lastIndexOf(0x0086, ""), StringLookup.lastIndexOf(0x001C, "")};
            strPairEj = new String[] {StringResolver.valueOf("", 0x0639), StringResolver.valueOf("", 0x0050)};
            strPairEk = new String[] {StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x000C, "")};
            strPairEl = new String[] {StringResolver.valueOf("", 0x0027), StringLookup.lastIndexOf(0x0077, "")};
            strPairEm = new String[] {StringLookup.lastIndexOf(0x03C9, ""), StringResolver.valueOf("", 0x0001)};
            strPairEn = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0xFFFFFFF9)};
            strPairEo = new String[] {StringResolver.valueOf("", 0x0001), StringLookup.lastIndexOf(0x073F, "")};
            strPairEp = new String[] {StringLookup.lastIndexOf(0x009F, ""), StringResolver.valueOf("", 0x0261)};
            strPairEq = new String[] {StringResolver.valueOf("", 0x0016), StringResolver.valueOf("", 0x0003)};
            strPairEr = new String[] {StringLookup.lastIndexOf(0xFFFFFFE2, ""), StringResolver.valueOf("", 0x007D)};
            strPairEs = new String[] {StringLookup.lastIndexOf(0x082B, ""), StringLookup.lastIndexOf(0x0215, "")};
            strPairEt = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0xFFFFFFC3, "")};
            strPairEu = new String[] {StringLookup.lastIndexOf(0x0010, ""), StringLookup.lastIndexOf(0x0639, "")};
            strPairEv = new String[] {StringLookup.lastIndexOf(0x0078, ""), StringResolver.valueOf("", 0x0275)};
            strPairEw = new String[] {StringLookup.lastIndexOf(0x05F5, ""), StringResolver.valueOf("", 0xFFFFFFEA)};
            strPairEx = new String[] {StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0x06E3)};
            strPairEy = new String[] {StringResolver.valueOf("", 0x01A7), StringLookup.lastIndexOf(0x0003, "")};
            strPairEz = new String[] {StringLookup.lastIndexOf(0x0076, ""), StringResolver.valueOf("", 0x005F)};

            strPairE_ = new String[] {StringLookup.lastIndexOf(0x0E07, ""), StringLookup.lastIndexOf(0x0063, "")};
            strPairE0 = new String[] {StringResolver.valueOf("", 0x0627), StringLookup.lastIndexOf(0x0037, "")};
            strPairE1 = new String[] {StringLookup.lastIndexOf(0xFFFFFFF9, ""), StringResolver.valueOf("", 0x0003)};
            strPairE2 = new String[] {StringResolver.valueOf("", 0x0079), StringResolver.valueOf("", 0x0003)};
            strPairE3 = new String[] {StringLookup.lastIndexOf(0x005E, ""), StringResolver.valueOf("", 0x0015)};
            strPairE4 = new String[] {StringResolver.valueOf("", 0x00D9), StringResolver.valueOf("", 0x0004)};
            strPairE5 = new String[] {StringLookup.lastIndexOf(0x0A19, ""), StringResolver.valueOf("", 0x000A)};
            strPairE6 = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x0016, "")};
            strPairE7 = new String[] {StringLookup.lastIndexOf(0x0044, ""), StringLookup.lastIndexOf(0x0037, "")};
            strPairE8 = new String[] {StringLookup.lastIndexOf(0xFFFFFFF3, ""), StringResolver.valueOf("", 0x002D)};
            strPairE9 = new String[] {StringResolver.valueOf("", 0x0057), StringResolver.valueOf("", 0x001D)};
            strPairFa = new String[] {StringResolver.valueOf("", 0x0341), StringResolver.valueOf("", 0x062D)};
            strPairFb = new String[] {StringLookup.lastIndexOf(0x00AB, ""), StringResolver.valueOf("", 0x0006)};
            strPairFc = new String[] {StringLookup.lastIndexOf(0x006F, ""), StringLookup.lastIndexOf(0xFFFFFFE4, "")};
            strPairFd = new String[] {StringResolver.valueOf("", 0xFFFFFFC7), StringResolver.valueOf("", 0x0005)};
            strPairFe = new String[] {StringLookup.lastIndexOf(0x0197, ""), StringLookup.lastIndexOf(0x013B, "")};
            strPairFf = new String[] {StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x001B)};
            strPairFg = new String[] {StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0x0046)};
            // strPairFh gives the same int, 0x0006, to both call shapes, StringLookup first and
            // StringResolver second. Swapping a call between the two classes while keeping its
            // literal makes a different call, not a reformatting. The same pattern appears in
            // strPairG3, strPairH2 and strPairHq.
            strPairFh = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x0006)};
            strPairFi = new String[] {StringLookup.lastIndexOf(0x0549, ""), StringLookup.lastIndexOf(0x058B, "")};
            strPairFj = new String[] {StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x0171)};
            strPairFk = new String[] {StringResolver.valueOf("", 0x0087), StringResolver.valueOf("", 0x0B91)};
            strPairFl = new String[] {StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x0005, "")};
            strPairFm = new String[] {StringResolver.valueOf("", 0xFFFFFFEE), StringLookup.lastIndexOf(0x0006, "")};
            strPairFn = new String[] {StringResolver.valueOf("", 0x002D), StringLookup.lastIndexOf(0x000B, "")};
            strPairFo = new String[] {StringResolver.valueOf("", 0xFFFFFFE2), StringResolver.valueOf("", 0x0005)};
            strPairFp = new String[] {StringResolver.valueOf("", 0x00A3), StringLookup.lastIndexOf(0x0004, "")};
            strPairFq = new String[] {StringLookup.lastIndexOf(0x0091, ""), StringResolver.valueOf("", 0x0CA1)};
            strPairFr = new String[] {StringLookup.lastIndexOf(0x003C, ""), StringResolver.valueOf("", 0x0056)};
            strPairFs = new String[] {StringLookup.lastIndexOf(0x0261, ""), StringLookup.lastIndexOf(0xFFFFFFE3, "")};
            strPairFt = new String[] {StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0xFFFFFFE2)};
            strPairFu = new String[] {StringResolver.valueOf("", 0x00B3), StringResolver.valueOf("", 0x0003)};
            strPairFv = new String[] {StringResolver.valueOf("", 0x00B9), StringResolver.valueOf("", 0x0003)};
            strPairFw = new String[] {StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x0039, "")};
            strPairFx = new String[] {StringLookup.lastIndexOf(0x006B, ""), StringLookup.lastIndexOf(0xFFFFFFDF, "")};
            strPairFy = new String[] {StringResolver.valueOf("", 0x0064), StringLookup.lastIndexOf(0x02C9, "")};
            strPairFz = new String[] {StringLookup.lastIndexOf(0x0507, ""), StringLookup.lastIndexOf(0x0004, "")};

            strPairF_ = new String[] {StringResolver.valueOf("", 0x005D), StringLookup.lastIndexOf(0x0004, "")};
            strPairF0 = new String[] {StringResolver.valueOf("", 0x01B5), StringResolver.valueOf("", 0x00B0)};
            strPairF1 = new String[] {StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x00AB, "")};
            // Both literals of strPairF2 are negative: 0xFFFFFFFF is -1 and 0xFFFFFFEE is -18.
            strPairF2 = new String[] {StringResolver.valueOf("", 0xFFFFFFFF), StringResolver.valueOf("", 0xFFFFFFEE)};
            strPairF3 = new String[] {StringLookup.lastIndexOf(0x066F, ""), StringLookup.lastIndexOf(0x0007, "")};
            strPairF4 = new String[] {StringLookup.lastIndexOf(0x01EF, ""), StringResolver.valueOf("", 0x0004)};
            strPairF5 = new String[] {StringLookup.lastIndexOf(0x0074, ""), StringLookup.lastIndexOf(0x0003, "")};
            strPairF6 = new String[] {StringLookup.lastIndexOf(0x002D, ""), StringResolver.valueOf("", 0x00B7)};
            strPairF7 = new String[] {StringResolver.valueOf("", 0x0054), StringLookup.lastIndexOf(0x0053, "")};
            strPairF8 = new String[] {StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0x0065, "")};
            strPairF9 = new String[] {StringResolver.valueOf("", 0x05B1), StringResolver.valueOf("", 0x062D)};
            strPairGa = new String[] {StringResolver.valueOf("", 0xFFFFFFF2), StringResolver.valueOf("", 0x0006)};
            strPairGb = new String[] {StringResolver.valueOf("", 0x00E4), StringResolver.valueOf("", 0x0012)};
            strPairGc = new String[] {StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x02E5)};
            strPairGd = new String[] {StringLookup.lastIndexOf(0x008F, ""), StringResolver.valueOf("", 0x0020)};
            strPairGe = new String[] {StringLookup.lastIndexOf(0x001B, ""), StringResolver.valueOf("", 0x0CA1)};
            strPairGf = new String[] {StringResolver.valueOf("", 0x03BD), StringLookup.lastIndexOf(0x0005, "")};
            strPairGg = new String[] {StringResolver.valueOf("", 0x002A), StringResolver.valueOf("", 0xFFFFFFBB)};
            strPairGh = new String[] {StringLookup.lastIndexOf(0x0061, ""), StringResolver.valueOf("", 0x001B)};
            strPairGi = new String[] {StringLookup.lastIndexOf(0x0076, ""), StringResolver.valueOf("", 0x0006)};
            strPairGj = new String[] {StringLookup.lastIndexOf(0x046B, ""), StringResolver.valueOf("", 0xFFFFFFF3)};
            strPairGk = new String[] {StringResolver.valueOf("", 0x0001), StringLookup.lastIndexOf(0x0003, "")};
            strPairGl = new String[] {StringResolver.valueOf("", 0x0053), StringResolver.valueOf("", 0x002E)};
            strPairGm = new String[] {StringResolver.valueOf("", 0x0054), StringLookup.lastIndexOf(0x0098, "")};
            strPairGn = new String[] {StringLookup.lastIndexOf(0x0030, ""), StringLookup.lastIndexOf(0x0092, "")};
            strPairGo = new String[] {StringResolver.valueOf("", 0x0068), StringLookup.lastIndexOf(0xFFFFFFD5, "")};
            strPairGp = new String[] {StringLookup.lastIndexOf(0x0013, ""), StringLookup.lastIndexOf(0x000F, "")};
            strPairGq = new String[] {StringResolver.valueOf("", 0x003B), StringResolver.valueOf("", 0x014D)};
            strPairGr = new String[] {StringLookup.lastIndexOf(0xFFFFFFB1, ""), StringLookup.lastIndexOf(0x0070, "")};
            strPairGs = new String[] {StringLookup.lastIndexOf(0x0095, ""), StringResolver.valueOf("", 0x006E)};
            strPairGt = new String[] {StringResolver.valueOf("", 0xFFFFFFF9), StringResolver.valueOf("", 0x0177)};
            strPairGu = new String[] {StringResolver.valueOf("", 0xFFFFFFBA), StringResolver.valueOf("", 0x0018)};
            strPairGv = new String[] {StringLookup.lastIndexOf(0x00EB, ""), StringResolver.valueOf("", 0x0921)};
            strPairGw = new String[] {StringResolver.valueOf("", 0x0078), StringLookup.lastIndexOf(0x0005, "")};
            strPairGx = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0x0387, "")};
            strPairGy = new String[] {StringLookup.lastIndexOf(0x004A, ""), StringResolver.valueOf("", 0x0003)};
            strPairGz = new String[] {StringResolver.valueOf("", 0x075F), StringResolver.valueOf("", 0x00E1)};

            strPairG_ = new String[] {StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x02C1, "")};
            strPairG0 = new String[] {StringLookup.lastIndexOf(0xFFFFFFBF, ""), StringLookup.lastIndexOf(0x00B1, "")};
            strPairG1 = new String[] {StringLookup.lastIndexOf(0x0015, ""), StringResolver.valueOf("", 0x0005)};
            strPairG2 = new String[] {StringResolver.valueOf("", 0x0094), StringLookup.lastIndexOf(0x0006, "")};
            // strPairG3 is the reverse of strPairFh's layout: StringResolver with 0x0006 in slot
            // 0, then StringLookup with 0x0006 in slot 1. Code reading these pairs by slot gets
            // different calls at the same index.
            strPairG3 = new String[] {StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0006, "")};
            strPairG4 = new String[] {StringResolver.valueOf("", 0xFFFFFFE1), StringLookup.lastIndexOf(0xFFFFFFDA, "")};
            strPairG5 = new String[] {StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0xFFFFFFB6)};
            strPairG6 = new String[] {StringResolver.valueOf("", 0xFFFFFFFF), StringResolver.valueOf("", 0x0008)};
            strPairG7 = new String[] {StringLookup.lastIndexOf(0x0047, ""), StringResolver.valueOf("", 0x0325)};
            strPairG8 = new String[] {StringResolver.valueOf("", 0x0297), StringResolver.valueOf("", 0x0005)};
            strPairG9 = new String[] {StringResolver.valueOf("", 0x079B), StringResolver.valueOf("", 0x0026)};
            strPairHa = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x0004)};
            strPairHb = new String[] {StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x0489, "")};
            strPairHc = new String[] {StringResolver.valueOf("", 0x0049), StringResolver.valueOf("", 0x0005)};
            strPairHd = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x001D)};
            strPairHe = new String[] {StringLookup.lastIndexOf(0x008B, ""), StringLookup.lastIndexOf(0x0005, "")};
            strPairHf = new String[] {StringLookup.lastIndexOf(0x0093, ""), StringLookup.lastIndexOf(0x04DF, "")};
            strPairHg = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x009F)};
            strPairHh = new String[] {StringResolver.valueOf("", 0x0038), StringLookup.lastIndexOf(0x022F, "")};
            strPairHi = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x0031, "")};
            strPairHj = new String[] {StringLookup.lastIndexOf(0x00CB, ""), StringLookup.lastIndexOf(0x0003, "")};
            strPairHk = new String[] {StringResolver.valueOf("", 0x082B), StringLookup.lastIndexOf(0x00C5, "")};
            strPairHl = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x0091, "")};
            strPairHm = new String[] {StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x025D, "")};
            strPairHn = new String[] {StringLookup.lastIndexOf(0x0054, ""), StringLookup.lastIndexOf(0xFFFFFFF3, "")};
            strPairHo = new String[] {StringResolver.valueOf("", 0x0063), StringLookup.lastIndexOf(0xFFFFFFD3, "")};
            strPairHp = new String[] {StringResolver.valueOf("", 0x0060), StringResolver.valueOf("", 0x001C)};
            strPairHq = new String[] {StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0x0005, "")};
            strPairHr = new String[] {StringResolver.valueOf("", 0x030F), StringLookup.lastIndexOf(0x0071, "")};
            strPairHs = new String[] {StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0x00C3)};
            strPairHt = new String[] {StringResolver.valueOf("", 0x0AB9), StringResolver.valueOf("", 0x00AE)};
            strPairHu = new String[] {StringResolver.valueOf("", 0x0063), StringResolver.valueOf("", 0x0004)};
            strPairHv = new String[] {StringResolver.valueOf("", 0x0AE9), StringLookup.lastIndexOf(0xFFFFFFC6, "")};
            strPairHw = new String[] {StringLookup.lastIndexOf(0x06DB, ""), StringResolver.valueOf("", 0x0006)};
            strPairHx = new String[] {StringLookup.lastIndexOf(0x01CB, ""), StringLookup.lastIndexOf(0x0005, "")};
            strPairHy = new String[] {StringLookup.lastIndexOf(0xFFFFFF9B, ""), StringLookup.lastIndexOf(0x0006, "")};
            strPairHz = new String[] {StringLookup.lastIndexOf(0xFFFFFFFB, ""), StringLookup.lastIndexOf(0x05A9, "")};

            strPairH_ = new String[] {StringResolver.valueOf("", 0xFFFFFFE2), StringLookup.lastIndexOf(0x09BB, "")};
            strPairH0 = new String[] {StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x00AE, "")};
            strPairH1 = new String[] {StringLookup.lastIndexOf(0x0079, ""), StringResolver.valueOf("", 0x0090)};
            // strPairH2 puts StringResolver with 0x0004 in slot 0 and StringLookup with 0x0004 in
            // slot 1. Only the method chosen distinguishes the two slots.
            strPairH2 = new String[] {StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x0004, "")};
            strPairH3 = new String[] {StringLookup.lastIndexOf(0x0CAD, ""), StringLookup.lastIndexOf(0x00E9, "")};
            strPairH4 = new String[] {StringLookup.lastIndexOf(0x0011, ""), StringLookup.lastIndexOf(0xFFFFFFFB, "")};
            strPairH5 = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x0058, "")};
            strPairH6 = new String[] {StringLookup.lastIndexOf(0x07F3, ""), StringResolver.valueOf("", 0x0345)};
            strPairH7 = new String[] {StringResolver.valueOf("", 0xFFFFFFAF), StringResolver.valueOf("", 0x007B)};
            strPairH8 = new String[] {StringLookup.lastIndexOf(0x001F, ""), StringResolver.valueOf("", 0xFFFFFFB9)};
            strPairH9 = new String[] {StringResolver.valueOf("", 0x000E), StringLookup.lastIndexOf(0x08E7, "")};
            strPairIa = new String[] {StringResolver.valueOf("", 0x0076), StringLookup.lastIndexOf(0x002F, "")};
            strPairIb = new String[] {StringResolver.valueOf("", 0x0187), StringResolver.valueOf("", 0x0004)};
            strPairIc = new String[] {StringResolver.valueOf("", 0x0032), StringLookup.lastIndexOf(0x0004, "")};
            strPairId = new String[] {StringResolver.valueOf("", 0x02B5), StringResolver.valueOf("", 0x000C)};
            strPairIe = new String[] {StringLookup.lastIndexOf(0x0055, ""), StringLookup.lastIndexOf(0x0004, "")};
            strPairIg = new String[] {StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0003, "")};
            strPairIh = new String[] {StringLookup.lastIndexOf(0x0555, ""), StringLookup.lastIndexOf(0x011D, "")};
            strPairIi = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x0267)};
            strPairIj = new String[] {StringLookup.lastIndexOf(0x00E7, ""), StringLookup.lastIndexOf(0x0003, "")};
            strPairIk = new String[] {StringResolver.valueOf("", 0x007D), StringLookup.lastIndexOf(0x0003, "")};
            strPairIl = new String[] {StringLookup.lastIndexOf(0xFFFFFFAE, ""), StringLookup.lastIndexOf(0x0042, "")};
            strPairIm = new String[] {StringResolver.valueOf("", 0x0010), StringResolver.valueOf("", 0x0006)};
            strPairIn = new String[] {StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0x0201)};
            strPairIo = new String[] {StringLookup.lastIndexOf(0x00E0, ""), StringResolver.valueOf("", 0x0003)};
            // strPairIp2 is assigned the same way as every other pair, one two-element array with
            // both calls evaluated left to right. Its digit suffix has no effect on evaluation.
            strPairIp2 = new String[] {StringResolver.valueOf("", 0xFFFFFFE5), StringLookup.lastIndexOf(0x0129, "")};
            strPairIq = new String[] {StringResolver.valueOf("", 0xFFFFFFD7), StringResolver.valueOf("", 0x0099)};
            strPairIr = new String[] {StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0xFFFFFFF0, "")};
            strPairIs = new String[] {StringResolver.valueOf("", 0x0092), StringResolver.valueOf("", 0xFFFFFFC9)};
            strPairIt = new String[] {StringLookup.lastIndexOf(0xFFFFFFEA, ""), StringResolver.valueOf("", 0x0041)};
            strPairIu = new String[] {StringLookup.lastIndexOf(0x0009, ""), StringLookup.lastIndexOf(0x0006, "")};
            strPairIv = new String[] {StringLookup.lastIndexOf(0x03FF, ""), StringLookup.lastIndexOf(0x04FB, "")};
            strPairIw = new String[] {StringLookup.lastIndexOf(0x007A, ""), StringLookup.lastIndexOf(0x0A8F, "")};
            strPairIx = new String[] {StringLookup.lastIndexOf(0x0A19, ""), StringLookup.lastIndexOf(0x000E, "")};
            strPairIy = new String[] {StringLookup.lastIndexOf(0x08FF, ""), StringLookup.lastIndexOf(0x0004, "")};
            strPairIz = new String[] {StringResolver.valueOf("", 0x00B7), StringResolver.valueOf("", 0x0069)};

            // From strPairI_ onward the block still runs inside the same try. A failure in any
            // call from here to the end leaves every earlier field, from strPairAa on, assigned.
            strPairI_ = new String[] {StringLookup.lastIndexOf(0x0B63, ""), StringLookup.lastIndexOf(0xFFFFFFBD, "")};
            strPairI0 = new String[] {StringLookup.lastIndexOf(0x00A8, ""), StringResolver.valueOf("", 0xFFFFFFE1)};
            strPairI1 = new String[] {StringResolver.valueOf("", 0x0020), StringResolver.valueOf("", 0x0087)};
            strPairI2 = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x002E)};
            strPairI3 = new String[] {StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0xFFFFFFEC, "")};
            strPairI4 = new String[] {StringResolver.valueOf("", 0x0075), StringLookup.lastIndexOf(0x0003, "")};
            strPairI5 = new String[] {StringLookup.lastIndexOf(0x0155, ""), StringResolver.valueOf("", 0x0003)};
            strPairI6 = new String[] {StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0xFFFFFFAE, "")};
            strPairI7 = new String[] {StringResolver.valueOf("", 0xFFFFFFC0), StringLookup.lastIndexOf(0x003F, "")};
            strPairI8 = new String[] {StringLookup.lastIndexOf(0x0001, ""), StringResolver.valueOf("", 0xFFFFFFE5)};
            strPairI9 = new String[] {StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x0495)};

            strPairJa = new String[] {StringResolver.valueOf("", 0x000C), StringResolver.valueOf("", 0x0081)};
            strPairJb = new String[] {StringResolver.valueOf("", 0x004F), StringResolver.valueOf("", 0x0005)};
            strPairJc = new String[] {StringResolver.valueOf("", 0x0C27), StringLookup.lastIndexOf(0xFFFFFFA9, "")};
            strPairJd = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0xFFFFFFEF)};
            strPairJe = new String[] {StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0014, "")};
            strPairJf = new String[] {StringLookup.lastIndexOf(0x0019, ""), StringLookup.lastIndexOf(0x00A3, "")};
            strPairJg = new String[] {StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0xFFFFFFCB)};
            strPairJh = new String[] {StringResolver.valueOf("", 0x0063), StringResolver.valueOf("", 0x0009)};
            strPairJi = new String[] {StringResolver.valueOf("", 0x004B), StringLookup.lastIndexOf(0x0027, "")};
            strPairJj = new String[] {StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x0003)};
            strPairJk = new String[] {StringLookup.lastIndexOf(0x03B1, ""), StringResolver.valueOf("", 0x003E)};
            strPairJl = new String[] {StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x004D)};
            strPairJm = new String[] {StringResolver.valueOf("", 0xFFFFFFD5), StringResolver.valueOf("", 0x08A1)};
            strPairJn = new String[] {StringLookup.lastIndexOf(0x005E, ""), StringLookup.lastIndexOf(0x0005, "")};
            strPairJo = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringResolver.valueOf("", 0x0639)};
            // strPairJp3 carries a digit suffix like strPairIp2 and is assigned by the same rule.
            // Renaming either field would require updating every reader that names it directly,
            // because access here is by field name, with no lookup table.
            strPairJp3 = new String[] {StringLookup.lastIndexOf(0xFFFFFFAC, ""), StringLookup.lastIndexOf(0x0006, "")};
            strPairJq = new String[] {StringLookup.lastIndexOf(0x0070, ""), StringResolver.valueOf("", 0x00CD)};
            strPairJr = new String[] {StringLookup.lastIndexOf(0xFFFFFFD7, ""), StringResolver.valueOf("", 0x0088)};
            strPairJs = new String[] {StringResolver.valueOf("", 0xFFFFFFD8), StringResolver.valueOf("", 0x0004)};
            strPairJt = new String[] {StringLookup.lastIndexOf(0x001B, ""), StringResolver.valueOf("", 0x0005)};
            strPairJu = new String[] {StringResolver.valueOf("", 0x0010), StringResolver.valueOf("", 0x004F)};
            strPairJv = new String[] {StringResolver.valueOf("", 0x0087), StringResolver.valueOf("", 0x0077)};
            strPairJw = new String[] {StringLookup.lastIndexOf(0x0030, ""), StringResolver.valueOf("", 0x0025)};
            strPairJx = new String[] {StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0xFFFFFFDE)};
            strPairJy = new String[] {StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0x08CF)};
            strPairJz = new String[] {StringResolver.valueOf("", 0xFFFFFF8F), StringLookup.lastIndexOf(0x0003, "")};

            // strPairJ_ passes 0x0007 and 0x002C to StringResolver. Small literals like these
            // appear in both shapes throughout the block and get no special handling here.
            strPairJ_ = new String[] {StringResolver.valueOf("", 0x0007), StringResolver.valueOf("", 0x002C)};
            strPairJ0 = new String[] {StringLookup.lastIndexOf(0x0053, ""), StringResolver.valueOf("", 0x04C5)};
            strPairJ1 = new String[] {StringLookup.lastIndexOf(0x0155, ""), StringResolver.valueOf("", 0x0011)};
            strPairJ2 = new String[] {StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0xFFFFFFCE)};
            strPairJ3 = new String[] {StringLookup.lastIndexOf(0x0105, ""), StringResolver.valueOf("", 0x0007)};
            strPairJ4 = new String[] {StringResolver.valueOf("", 0x0405), StringResolver.valueOf("", 0xFFFFFFE4)};
            strPairJ5 = new String[] {StringLookup.lastIndexOf(0x0C8D, ""), StringResolver.valueOf("", 0x012D)};
            strPairJ6 = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x0003, "")};
            strPairJ7 = new String[] {StringResolver.valueOf("", 0x0341), StringLookup.lastIndexOf(0x0029, "")};
            strPairJ8 = new String[] {StringResolver.valueOf("", 0x02B9), StringResolver.valueOf("", 0x000C)};
            strPairJ9 = new String[] {StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x0004, "")};
            strPairKa = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x040D)};
            strPairKb = new String[] {StringLookup.lastIndexOf(0x057B, ""), StringLookup.lastIndexOf(0x0087, "")};
            strPairKc = new String[] {StringLookup.lastIndexOf(0x0D1B, ""), StringResolver.valueOf("", 0xFFFFFFA6)};
            strPairKd = new String[] {StringResolver.valueOf("", 0x058B), StringLookup.lastIndexOf(0x0E85, "")};
            strPairKe = new String[] {StringResolver.valueOf("", 0x05ED), StringResolver.valueOf("", 0x0006)};
            strPairKf = new String[] {StringLookup.lastIndexOf(0x0249, ""), StringResolver.valueOf("", 0xFFFFFFBF)};
            strPairKg = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0x0005, "")};
            strPairKh = new String[] {StringResolver.valueOf("", 0x0069), StringLookup.lastIndexOf(0x0777, "")};
            strPairKi = new String[] {StringResolver.valueOf("", 0x002C), StringResolver.valueOf("", 0x0023)};
            strPairKj = new String[] {StringResolver.valueOf("", 0xFFFFFFEA), StringLookup.lastIndexOf(0xFFFFFFC7, "")};
            strPairKk = new String[] {StringResolver.valueOf("", 0x005B), StringLookup.lastIndexOf(0x0003, "")};
            strPairKl = new String[] {StringResolver.valueOf("", 0x0A19), StringLookup.lastIndexOf(0x0005, "")};
            strPairKm = new String[] {StringLookup.lastIndexOf(0x007B, ""), StringLookup.lastIndexOf(0x0004, "")};
            strPairKn = new String[] {StringResolver.valueOf("", 0xFFFFFFDA), StringResolver.valueOf("", 0xFFFFFFE0)};
            strPairKo = new String[] {StringLookup.lastIndexOf(0x008C, ""), StringLookup.lastIndexOf(0x0077, "")};
            strPairKp = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x07A9, "")};
            strPairKq = new String[] {StringResolver.valueOf("", 0x00B9), StringLookup.lastIndexOf(0x0253, "")};
            strPairKr = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x000C, "")};
            strPairKs = new String[] {StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x039D, "")};
            strPairKt = new String[] {StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x0005)};
            strPairKu = new String[] {StringLookup.lastIndexOf(0x0067, ""), StringLookup.lastIndexOf(0xFFFFFFEE, "")};
            strPairKv = new String[] {StringResolver.valueOf("", 0xFFFFFFFE), StringResolver.valueOf("", 0x0005)};
            strPairKw = new String[] {StringResolver.valueOf("", 0x02DF), StringLookup.lastIndexOf(0x0010, "")};
            strPairKx = new String[] {StringResolver.valueOf("", 0x00AB), StringLookup.lastIndexOf(0xFFFFFFFD, "")};
            strPairKy = new String[] {StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x0008)};
            strPairKz = new String[] {StringLookup.lastIndexOf(0xFFFFFFD3, ""), StringLookup.lastIndexOf(0xFFFFFFFD, "")};

            // strPairK_ again mixes a small argument in slot 0 with a larger one, 0x01EF, in slot
            // 1. The same 0x01EF reaches StringLookup in slot 0 of strPairF4, another instance of
            // one call feeding different fields.
            strPairK_ = new String[] {StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x01EF, "")};
            strPairK0 = new String[] {StringLookup.lastIndexOf(0x006B, ""), StringLookup.lastIndexOf(0xFFFFFFF7, "")};
            strPairK1 = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0x0B63, "")};
            strPairK2 = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x0004, "")};
            // strPairK3 repeats strPairCo's source exactly. Both slots are
            // StringLookup.lastIndexOf(0x0004, "").
            strPairK3 = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0x0004, "")};
            strPairK4 = new String[] {StringLookup.lastIndexOf(0xFFFFFFE7, ""), StringResolver.valueOf("", 0x0057)};
            strPairK5 = new String[] {StringLookup.lastIndexOf(0x0011, ""), StringLookup.lastIndexOf(0x00CD, "")};
            strPairK6 = new String[] {StringLookup.lastIndexOf(0xFFFFFFE7, ""), StringResolver.valueOf("", 0x0001)};
            strPairK7 = new String[] {StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x018F)};
            strPairK8 = new String[] {StringLookup.lastIndexOf(0x05C7, ""), StringLookup.lastIndexOf(0x0066, "")};
            strPairK9 = new String[] {StringResolver.valueOf("", 0x00AA), StringResolver.valueOf("", 0xFFFFFFE8)};
            strPairLa = new String[] {StringLookup.lastIndexOf(0x0A17, ""), StringResolver.valueOf("", 0x0053)};
            strPairLb = new String[] {StringLookup.lastIndexOf(0x0022, ""), StringLookup.lastIndexOf(0xFFFFFFF1, "")};
            strPairLc = new String[] {StringResolver.valueOf("", 0xFFFFFFC8), StringResolver.valueOf("", 0x0024)};
            strPairLd = new String[] {StringResolver.valueOf("", 0x004A), StringResolver.valueOf("", 0x0041)};
            strPairLe = new String[] {StringResolver.valueOf("", 0x00A7), StringLookup.lastIndexOf(0xFFFFFFA5, "")};
            strPairLf = new String[] {StringLookup.lastIndexOf(0x0042, ""), StringResolver.valueOf("", 0xFFFFFFC5)};
            strPairLg = new String[] {StringLookup.lastIndexOf(0x00DB, ""), StringResolver.valueOf("", 0x0004)};
            strPairLh = new String[] {StringLookup.lastIndexOf(0x001F, ""), StringLookup.lastIndexOf(0x0015, "")};
            strPairLi = new String[] {StringResolver.valueOf("", 0x008F), StringLookup.lastIndexOf(0x0651, "")};
            strPairLj = new String[] {StringLookup.lastIndexOf(0x0004, ""), StringResolver.valueOf("", 0x0A25)};
            strPairLk = new String[] {StringResolver.valueOf("", 0x00D8), StringResolver.valueOf("", 0x0201)};
            strPairLl = new String[] {StringLookup.lastIndexOf(0x006B, ""), StringResolver.valueOf("", 0x0020)};
            strPairLm = new String[] {StringLookup.lastIndexOf(0xFFFFFFE3, ""), StringLookup.lastIndexOf(0x0005, "")};
            strPairLn = new String[] {StringResolver.valueOf("", 0x0028), StringResolver.valueOf("", 0x0813)};
            // strPairLo is the last pair. The five table assignments follow it, so a failure while
            // building any pair leaves all five tables null even though they come later.
            strPairLo = new String[] {StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x0006, "")};

            // strTableLp is built by the same left-to-right rule as the pairs. If any one of its
            // many calls throws, the whole table is discarded: strTableLp stays null, and so do
            // the four tables after it, even though every pair is already set. An entry's index is
            // its position in this initializer counted from zero across all wrapped lines, and
            // line breaks in the source do not affect indices.
            strTableLp = new String[] {StringLookup.lastIndexOf(0xFFFFFFF6, ""), StringResolver.valueOf("", 0xFFFFFF99),
                    StringLookup.lastIndexOf(0xFFFFFFC6, ""), StringLookup.lastIndexOf(0x0046, ""), StringResolver.valueOf("", 0xFFFFFFBC),
                    StringLookup.lastIndexOf(0x0285, ""), StringLookup.lastIndexOf(0x06E7, ""), StringResolver.valueOf("", 0x0039),
                    StringResolver.valueOf("", 0x00AF), StringResolver.valueOf("", 0x003A), StringLookup.lastIndexOf(0x0005, ""),
                    StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x0020), StringResolver.valueOf("", 0x087D),
                    StringResolver.valueOf("", 0x011D), StringLookup.lastIndexOf(0x0078, ""), StringResolver.valueOf("", 0x0023),
                    StringLookup.lastIndexOf(0xFFFFFFC3, ""), StringLookup.lastIndexOf(0x0006, ""),
                    StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x000A),
                    StringLookup.lastIndexOf(0x0375, ""), StringLookup.lastIndexOf(0x09E9, ""),
                    StringLookup.lastIndexOf(0x04A5, ""), StringResolver.valueOf("", 0x0078),
                    StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0xFFFFFFBC, ""), StringResolver.valueOf("", 0xFFFFFFF3),
                    StringResolver.valueOf("", 0x00AF), StringLookup.lastIndexOf(0xFFFFFFF7, ""),
                    StringLookup.lastIndexOf(0x0004, ""), StringResolver.valueOf("", 0xFFFFFFB2),
                    StringResolver.valueOf("", 0x0591), StringLookup.lastIndexOf(0x0263, ""),
                    StringLookup.lastIndexOf(0x0065, ""), StringResolver.valueOf("", 0x009B),
                    StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x005B, ""), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0x0127, ""), StringLookup.lastIndexOf(0xFFFFFFF9, ""),
                    StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0x00CB, ""), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0x0045, ""), StringLookup.lastIndexOf(0xFFFFFFBF, ""),
                    StringLookup.lastIndexOf(0x0015, ""), StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0x0073, ""),
                    StringLookup.lastIndexOf(0x0131, ""), StringLookup.lastIndexOf(0x0030, ""),
                    StringLookup.lastIndexOf(0x0165, ""), StringResolver.valueOf("", 0x002E), StringResolver.valueOf("", 0x0005),
                    StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x0017, ""), StringLookup.lastIndexOf(0x0004, ""),
                    StringResolver.valueOf("", 0x0385), StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0x009B, ""),
                    StringResolver.valueOf("", 0xFFFFFFAB), StringResolver.valueOf("", 0x0098), StringLookup.lastIndexOf(0x0088, ""),
                    StringResolver.valueOf("", 0x094B),
                    StringResolver.valueOf("", 0x0763), StringLookup.lastIndexOf(0x003B, ""),
                    StringLookup.lastIndexOf(0x083D, ""), StringLookup.lastIndexOf(0x0006, ""),
                    StringResolver.valueOf("", 0x06AF), StringLookup.lastIndexOf(0x00A5, ""),
                    StringResolver.valueOf("", 0x07A1), StringResolver.valueOf("", 0x0004),
                    StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x0084), StringLookup.lastIndexOf(0x00A7, ""),
                    StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x00E6), StringLookup.lastIndexOf(0x004D, ""),
                    StringLookup.lastIndexOf(0xFFFFFFD9, ""), StringResolver.valueOf("", 0x02FD),
                    StringLookup.lastIndexOf(0x0055, ""), StringResolver.valueOf("", 0x0041),
                    StringLookup.lastIndexOf(0x009F, ""), StringLookup.lastIndexOf(0x0075, ""),
                    StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x0003),
                    StringResolver.valueOf("", 0x062D), StringResolver.valueOf("", 0xFFFFFFDD),
                    StringResolver.valueOf("", 0x006F), StringLookup.lastIndexOf(0x0E85, ""),
                    StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x005D),
                    StringResolver.valueOf("", 0x0591), StringLookup.lastIndexOf(0x0056, ""),
                    StringResolver.valueOf("", 0x0014), StringLookup.lastIndexOf(0x0891, ""),
                    StringLookup.lastIndexOf(0xFFFFFFFB, ""), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0xFFFFFFE9, ""), StringResolver.valueOf("", 0x0004),
                    StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x00B4, ""),
                    StringLookup.lastIndexOf(0x0183, ""), StringResolver.valueOf("", 0x0006),
                    StringLookup.lastIndexOf(0xFFFFFF98, ""), StringLookup.lastIndexOf(0x0094, ""), StringLookup.lastIndexOf(0x0015, ""),
                    StringResolver.valueOf("", 0x001B), StringLookup.lastIndexOf(0xFFFFFFE0, ""), StringLookup.lastIndexOf(0x0004, ""),
                    StringLookup.lastIndexOf(0x0065, ""), StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x002B, ""),
                    StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x0020, ""),
                    StringResolver.valueOf("", 0xFFFFFFFE), StringLookup.lastIndexOf(0x0489, ""),
                    StringLookup.lastIndexOf(0x00B7, ""), StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0xFFFFFFFD, ""), StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x0003),
                    StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x0004),
                    StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x003F), StringResolver.valueOf("", 0x0003),
                    StringResolver.valueOf("", 0x059B), StringLookup.lastIndexOf(0x002D, ""), StringResolver.valueOf("", 0x0070),
                    StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x005D),
                    StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0x001D)};
            // strTableLq lays out one, two or three entries per source line with no regular
            // pattern, so an entry's index must be found by counting entries, not lines. Some
            // expressions appear at more than one position, such as StringResolver.valueOf("",
            // 0x0195). A search by value could therefore match several indices if the called
            // method returns equal strings for equal inputs.
            strTableLq = new String[] {StringResolver.valueOf("", 0x007A),
                    StringLookup.lastIndexOf(0x0051, ""),
                    StringLookup.lastIndexOf(0x0036, ""),
                    StringResolver.valueOf("", 0x0171),
                    StringResolver.valueOf("", 0x02B9), StringResolver.valueOf("", 0x00AE),
                    StringResolver.valueOf("", 0x0055), StringResolver.valueOf("", 0x0CAD),
                    StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0xFFFFFFFA),
                    StringLookup.lastIndexOf(0x00B1, ""), StringResolver.valueOf("", 0x0273),
                    StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x081F),
                    StringLookup.lastIndexOf(0xFFFFFFB7, ""), StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0x0195),
                    StringResolver.valueOf("", 0x03FF),
                    StringLookup.lastIndexOf(0x00D7, ""),
                    StringLookup.lastIndexOf(0xFFFFFFF9, ""), StringResolver.valueOf("", 0x0005),
                    StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0x00A1, ""), StringLookup.lastIndexOf(0x0006, ""),
                    StringResolver.valueOf("", 0x0013), StringResolver.valueOf("", 0x0019), StringResolver.valueOf("", 0x0029),
                    StringLookup.lastIndexOf(0x0857, ""),
                    StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x00B9),
                    StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x07CB, ""),
                    StringLookup.lastIndexOf(0x00FF, ""), StringLookup.lastIndexOf(0x00AB, ""),
                    StringResolver.valueOf("", 0x006E),
                    StringResolver.valueOf("", 0x0003), StringResolver.valueOf("", 0x0A8F),
                    StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0xFFFFFFCC, ""),
                    StringLookup.lastIndexOf(0xFFFFFFEB, ""),
                    StringLookup.lastIndexOf(0x0017, ""), StringResolver.valueOf("", 0x0205), StringLookup.lastIndexOf(0x0003, ""),
                    StringResolver.valueOf("", 0x0195), StringLookup.lastIndexOf(0x0331, ""),
                    StringResolver.valueOf("", 0x00C2), StringResolver.valueOf("", 0x029B),
                    StringResolver.valueOf("", 0xFFFFFF98), StringResolver.valueOf("", 0x0213), StringResolver.valueOf("", 0x0003),
                    StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0x006D, ""),
                    StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x04F5),
                    StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x01B9),
                    StringLookup.lastIndexOf(0xFFFFFFCF, ""), StringLookup.lastIndexOf(0xFFFFFFBB, ""),
                    StringResolver.valueOf("", 0xFFFFFFB1), StringResolver.valueOf("", 0x004A),
                    StringLookup.lastIndexOf(0x0025, ""),
                    StringLookup.lastIndexOf(0x0058, ""),
                    StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x0013, ""),
                    StringLookup.lastIndexOf(0x0263, ""),
                    StringLookup.lastIndexOf(0x0029, ""), StringLookup.lastIndexOf(0x0E07, ""),
                    StringResolver.valueOf("", 0x0022), StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0006, ""),
                    StringLookup.lastIndexOf(0x0005, ""),
                    StringLookup.lastIndexOf(0x015F, ""),
                    StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0x0005, ""),
                    StringLookup.lastIndexOf(0x0068, ""),
                    StringLookup.lastIndexOf(0x013B, ""), StringResolver.valueOf("", 0x0019),
                    StringResolver.valueOf("", 0xFFFFFFBD),
                    StringLookup.lastIndexOf(0x00E1, ""), StringResolver.valueOf("", 0x0003),
                    StringResolver.valueOf("", 0xFFFFFFDD),
                    StringLookup.lastIndexOf(0x004C, ""),
                    StringResolver.valueOf("", 0x0050),
                    StringResolver.valueOf("", 0x002D), StringLookup.lastIndexOf(0x003B, ""),
                    StringResolver.valueOf("", 0x0034), StringResolver.valueOf("", 0x0004),
                    StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0x0005, ""),
                    StringLookup.lastIndexOf(0x003A, ""),
                    StringResolver.valueOf("", 0xFFFFFFCA),
                    StringResolver.valueOf("", 0x0035), StringResolver.valueOf("", 0x0026), StringResolver.valueOf("", 0x00B6),
                    StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0xFFFFFFB8, ""), StringResolver.valueOf("", 0x0035),
                    StringResolver.valueOf("", 0x0237), StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0D0B, ""),
                    StringResolver.valueOf("", 0x081F), StringResolver.valueOf("", 0x00A0), StringResolver.valueOf("", 0x0087),
                    StringResolver.valueOf("", 0x0023), StringResolver.valueOf("", 0x0036),
                    StringLookup.lastIndexOf(0xFFFFFFC0, ""),
                    StringResolver.valueOf("", 0x00B5), StringResolver.valueOf("", 0x051F),
                    StringResolver.valueOf("", 0x035D), StringLookup.lastIndexOf(0x0068, ""),
                    StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x008C, ""), StringLookup.lastIndexOf(0x0097, ""),
                    StringLookup.lastIndexOf(0x0024, ""), StringResolver.valueOf("", 0x0019), StringLookup.lastIndexOf(0x0215, ""),
                    StringResolver.valueOf("", 0x005E),
                    StringResolver.valueOf("", 0x0155),
                    StringResolver.valueOf("", 0x0349),
                    StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0037, ""), StringResolver.valueOf("", 0x08AF),
                    StringResolver.valueOf("", 0xFFFFFFFD), StringResolver.valueOf("", 0x007A),
                    StringLookup.lastIndexOf(0x0041, ""), StringResolver.valueOf("", 0x0003),
                    StringLookup.lastIndexOf(0xFFFFFFDC, ""), StringLookup.lastIndexOf(0x001A, ""),
                    StringLookup.lastIndexOf(0x000A, ""), StringResolver.valueOf("", 0x0042), StringResolver.valueOf("", 0x0005),
                    StringLookup.lastIndexOf(0x0055, ""), StringLookup.lastIndexOf(0x0003, ""),
                    StringLookup.lastIndexOf(0x07DD, ""),
                    StringLookup.lastIndexOf(0x0077, ""),
                    StringResolver.valueOf("", 0x08CF),
                    StringLookup.lastIndexOf(0x0058, ""),
                    StringResolver.valueOf("", 0x04C5),
                    StringResolver.valueOf("", 0x001E),
                    StringResolver.valueOf("", 0xFFFFFFF4)};
            // strTableLr is assigned only if strTableLp and strTableLq were built without an
            // exception. StringResolver.valueOf("", 0x0012) appears both at index 0 and again
            // further in. As everywhere here, the two positions are separate array slots, and
            // overwriting one leaves the other unchanged.
            strTableLr = new String[] {StringResolver.valueOf("", 0x0012), StringResolver.valueOf("", 0xFFFFFFBC),
                    StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0x0010, ""), StringLookup.lastIndexOf(0x00A9, ""),
                    StringResolver.valueOf("", 0xFFFFFFCA), StringResolver.valueOf("", 0x00BB), StringLookup.lastIndexOf(0x0111, ""),
                    StringResolver.valueOf("", 0x004E), StringLookup.lastIndexOf(0x0004, ""), StringResolver.valueOf("", 0xFFFFFFCF),
                    StringResolver.valueOf("", 0x0016), StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x0021),
                    StringLookup.lastIndexOf(0x00CD, ""), StringLookup.lastIndexOf(0x027D, ""), StringLookup.lastIndexOf(0x003E, ""),
                    StringLookup.lastIndexOf(0x07A9, ""), StringResolver.valueOf("", 0x0B4B), StringResolver.valueOf("", 0x0213),
                    StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0xFFFFFFF5, ""), StringLookup.lastIndexOf(0x015F, ""),
                    StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x0627), StringLookup.lastIndexOf(0x0006, ""),
                    StringResolver.valueOf("", 0x00AD), StringLookup.lastIndexOf(0x0006, ""),
                    StringResolver.valueOf("", 0x037D), StringLookup.lastIndexOf(0xFFFFFFE2, ""),
                    StringResolver.valueOf("", 0x089D), StringResolver.valueOf("", 0xFFFFFFF2),
                    StringLookup.lastIndexOf(0x0095, ""), StringResolver.valueOf("", 0x0005),
                    StringResolver.valueOf("", 0x0012), StringResolver.valueOf("", 0xFFFFFFEC),
                    StringLookup.lastIndexOf(0xFFFFFFFE, ""), StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x0003),
                    StringLookup.lastIndexOf(0x008B, ""), StringResolver.valueOf("", 0xFFFFFFF9), StringResolver.valueOf("", 0x02BF),
                    StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x0003, ""),
                    StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x01ED),
                    StringLookup.lastIndexOf(0x0034, ""), StringLookup.lastIndexOf(0x00A0, ""), StringLookup.lastIndexOf(0x0022, ""),
                    StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0xFFFFFFCA, ""),
                    StringLookup.lastIndexOf(0x01CB, ""), StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x003C), StringLookup.lastIndexOf(0x0087, ""),
                    StringLookup.lastIndexOf(0x05C7, ""), StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x0075),
                    StringResolver.valueOf("", 0x0047), StringLookup.lastIndexOf(0x0018, ""), StringLookup.lastIndexOf(0x0071, ""),
                    StringLookup.lastIndexOf(0x0693, ""), StringResolver.valueOf("", 0x0027),
                    StringLookup.lastIndexOf(0x0074, ""), StringLookup.lastIndexOf(0x0004, ""),
                    StringLookup.lastIndexOf(0xFFFFFFF5, ""), StringResolver.valueOf("", 0x01A7),
                    StringResolver.valueOf("", 0x028B), StringLookup.lastIndexOf(0x0015, ""),
                    StringLookup.lastIndexOf(0x0034, ""), StringLookup.lastIndexOf(0x005B, ""),
                    StringLookup.lastIndexOf(0x0973, ""), StringLookup.lastIndexOf(0x0004, ""), StringResolver.valueOf("", 0x031B),
                    StringLookup.lastIndexOf(0x0735, ""), StringLookup.lastIndexOf(0x0024, ""),
                    StringLookup.lastIndexOf(0x08FD, ""), StringResolver.valueOf("", 0x0037), StringResolver.valueOf("", 0x0005),
                    StringResolver.valueOf("", 0x05B1), StringResolver.valueOf("", 0x0003),
                    StringLookup.lastIndexOf(0x00B4, ""), StringResolver.valueOf("", 0x007C),
                    StringLookup.lastIndexOf(0x03B1, ""), StringLookup.lastIndexOf(0x0081, ""),
                    StringLookup.lastIndexOf(0x001C, ""), StringResolver.valueOf("", 0x0067),
                    StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x0006),
                    StringLookup.lastIndexOf(0x00A2, ""), StringLookup.lastIndexOf(0x0007, ""),
                    StringLookup.lastIndexOf(0xFFFFFFDF, ""), StringLookup.lastIndexOf(0xFFFFFFD3, ""), StringLookup.lastIndexOf(0x0003, ""),
                    StringLookup.lastIndexOf(0xFFFFFFEF, ""), StringLookup.lastIndexOf(0x0056, ""), StringResolver.valueOf("", 0x0006),
                    StringLookup.lastIndexOf(0x0040, ""), StringLookup.lastIndexOf(0x00A5, ""),
                    StringLookup.lastIndexOf(0x01ED, ""), StringLookup.lastIndexOf(0xFFFFFFA0, ""),
                    StringResolver.valueOf("", 0x003C), StringResolver.valueOf("", 0x002B), StringResolver.valueOf("", 0xFFFFFFB4),
                    StringLookup.lastIndexOf(0xFFFFFFDD, ""), StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x0007, ""),
                    StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0004, ""), StringResolver.valueOf("", 0x079B),
                    StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0C27, ""), StringLookup.lastIndexOf(0x0003, ""),
                    StringLookup.lastIndexOf(0x0019, ""), StringResolver.valueOf("", 0x00A5),
                    StringLookup.lastIndexOf(0x0037, ""), StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0x0003, ""),
                    StringResolver.valueOf("", 0x0083), StringLookup.lastIndexOf(0xFFFFFFC4, ""), StringLookup.lastIndexOf(0x001A, ""),
                    StringLookup.lastIndexOf(0xFFFFFFEB, ""), StringLookup.lastIndexOf(0x012D, ""), StringLookup.lastIndexOf(0x0004, ""),
                    StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0xFFFFFFE6), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0x00E1, ""), StringLookup.lastIndexOf(0x0004, ""), StringResolver.valueOf("", 0xFFFFFFB7),
                    StringLookup.lastIndexOf(0x007B, ""), StringResolver.valueOf("", 0x0037), StringLookup.lastIndexOf(0x0081, ""),
                    StringLookup.lastIndexOf(0x0004, ""), StringResolver.valueOf("", 0x003B), StringResolver.valueOf("", 0x0003),
                    StringLookup.lastIndexOf(0x0763, "")};
            // strTableLs depends on the three earlier tables having been built. Within it,
            // StringResolver.valueOf("", 0x08AF) appears at two positions, and 0x027D reaches
            // StringLookup at more than one position. Repeated expressions at different indices
            // are independent slots.
            strTableLs = new String[] {StringLookup.lastIndexOf(0x0078, ""), StringResolver.valueOf("", 0xFFFFFFAB),
                    StringLookup.lastIndexOf(0x0047, ""), StringLookup.lastIndexOf(0x006D, ""),
                    StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x0030), StringLookup.lastIndexOf(0x0004, ""),
                    StringLookup.lastIndexOf(0x002E, ""), StringResolver.valueOf("", 0x018F), StringResolver.valueOf("", 0x0973),
                    StringResolver.valueOf("", 0x04C5), StringResolver.valueOf("", 0x0017), StringResolver.valueOf("", 0x0006),
                    StringResolver.valueOf("", 0xFFFFFFF5), StringResolver.valueOf("", 0x004E),
                    StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x007A),
                    StringLookup.lastIndexOf(0x027D, ""), StringLookup.lastIndexOf(0xFFFFFFCF, ""),
                    StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0xFFFFFFE9), StringLookup.lastIndexOf(0xFFFFFFE3, ""),
                    StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0xFFFFFFF5, ""),
                    StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x0003),
                    StringResolver.valueOf("", 0x06DB), StringResolver.valueOf("", 0x00BC),
                    StringResolver.valueOf("", 0x0064), StringLookup.lastIndexOf(0x005D, ""),
                    StringResolver.valueOf("", 0xFFFFFFF2), StringResolver.valueOf("", 0x0092), StringLookup.lastIndexOf(0x00B7, ""),
                    StringResolver.valueOf("", 0x005B), StringLookup.lastIndexOf(0x0075, ""),
                    StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x057B),
                    StringResolver.valueOf("", 0x00F3), StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x05F5),
                    StringResolver.valueOf("", 0x001B), StringLookup.lastIndexOf(0x008A, ""), StringLookup.lastIndexOf(0x00A8, ""),
                    StringResolver.valueOf("", 0x0016), StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x0039),
                    StringResolver.valueOf("", 0x0064), StringLookup.lastIndexOf(0xFFFFFFDD, ""),
                    StringResolver.valueOf("", 0x0049), StringResolver.valueOf("", 0x009B),
                    StringLookup.lastIndexOf(0xFFFFFF88, ""), StringResolver.valueOf("", 0x05C3),
                    StringLookup.lastIndexOf(0x0049, ""), StringLookup.lastIndexOf(0x0066, ""),
                    StringLookup.lastIndexOf(0x091B, ""), StringResolver.valueOf("", 0x0005),
                    StringLookup.lastIndexOf(0xFFFFFFE3, ""), StringLookup.lastIndexOf(0x0006, ""),
                    StringResolver.valueOf("", 0xFFFFFFE8), StringLookup.lastIndexOf(0x0003, ""),
                    StringLookup.lastIndexOf(0x00B9, ""), StringResolver.valueOf("", 0x0051),
                    StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x0006, ""), StringResolver.valueOf("", 0x0005),
                    StringLookup.lastIndexOf(0x00A1, ""), StringLookup.lastIndexOf(0x00B1, ""), StringLookup.lastIndexOf(0x013B, ""),
                    StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0xFFFFFFFF, ""), StringLookup.lastIndexOf(0x0843, ""),
                    StringLookup.lastIndexOf(0x0004, ""), StringLookup.lastIndexOf(0x0177, ""), StringLookup.lastIndexOf(0x00B2, ""),
                    StringResolver.valueOf("", 0xFFFFFFF2), StringResolver.valueOf("", 0x004A),
                    StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x0016),
                    StringLookup.lastIndexOf(0x0042, ""), StringResolver.valueOf("", 0x08AF),
                    StringResolver.valueOf("", 0x0083), StringLookup.lastIndexOf(0x006D, ""),
                    StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0x00F3, ""), StringResolver.valueOf("", 0x001D),
                    StringResolver.valueOf("", 0xFFFFFFD3), StringResolver.valueOf("", 0x0573),
                    StringLookup.lastIndexOf(0x007B, ""), StringLookup.lastIndexOf(0x0074, ""),
                    StringResolver.valueOf("", 0x002F), StringResolver.valueOf("", 0x0289), StringResolver.valueOf("", 0x0014),
                    StringLookup.lastIndexOf(0x0023, ""), StringLookup.lastIndexOf(0x006B, ""),
                    StringResolver.valueOf("", 0x0015), StringLookup.lastIndexOf(0xFFFFFFAE, ""), StringResolver.valueOf("", 0x0015),
                    StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0x0097),
                    StringLookup.lastIndexOf(0x0035, ""), StringResolver.valueOf("", 0x003B),
                    StringLookup.lastIndexOf(0x007A, ""), StringResolver.valueOf("", 0xFFFFFFEC),
                    StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x0005),
                    StringLookup.lastIndexOf(0x0072, ""),
                    StringLookup.lastIndexOf(0x003F, ""), StringLookup.lastIndexOf(0x0042, ""),
                    StringLookup.lastIndexOf(0x04FB, ""), StringResolver.valueOf("", 0x0088),
                    StringResolver.valueOf("", 0x09E9), StringResolver.valueOf("", 0x0253),
                    StringLookup.lastIndexOf(0x0004, ""), StringResolver.valueOf("", 0xFFFFFFFD), StringResolver.valueOf("", 0x08AF),
                    StringResolver.valueOf("", 0x0B4B), StringLookup.lastIndexOf(0xFFFFFFDB, ""),
                    StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x002E), StringResolver.valueOf("", 0x03A3),
                    StringLookup.lastIndexOf(0x0037, ""), StringLookup.lastIndexOf(0x00B8, ""),
                    StringLookup.lastIndexOf(0xFFFFFFF1, ""), StringLookup.lastIndexOf(0x0037, ""),
                    StringResolver.valueOf("", 0x03C9), StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x0014),
                    StringResolver.valueOf("", 0x01DD), StringLookup.lastIndexOf(0x0004, ""),
                    StringLookup.lastIndexOf(0x0951, ""), StringLookup.lastIndexOf(0x0023, ""),
                    StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x000C, ""), StringResolver.valueOf("", 0x002F),
                    StringResolver.valueOf("", 0x0053), StringLookup.lastIndexOf(0x001D, ""),
                    StringLookup.lastIndexOf(0x022B, ""), StringLookup.lastIndexOf(0xFFFFFFDC, "")};
            // strTableLt is the final assignment, and the block ends normally only after its last
            // call returns. The catch that follows neither rethrows nor records the exception.
            // Class initialization therefore completes normally even after a failure, and the null
            // fields are its only trace. Lt passes 0x066B to StringLookup at two positions, and
            // 0x0651 once to each call shape.
            strTableLt = new String[] {StringLookup.lastIndexOf(0xFFFFFFCC, ""), StringResolver.valueOf("", 0x0057),
                    StringLookup.lastIndexOf(0xFFFFFFB0, ""), StringLookup.lastIndexOf(0x0074, ""), StringResolver.valueOf("", 0x006A),
                    StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0xFFFFFFC1), StringLookup.lastIndexOf(0x0059, ""),
                    StringLookup.lastIndexOf(0x066B, ""), StringLookup.lastIndexOf(0x000F, ""), StringResolver.valueOf("", 0x0BCD),
                    StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0xFFFFFFE8),
                    StringLookup.lastIndexOf(0x00AB, ""), StringLookup.lastIndexOf(0x009A, ""), StringLookup.lastIndexOf(0x0004, ""),
                    StringResolver.valueOf("", 0x0048), StringResolver.valueOf("", 0x00AB), StringLookup.lastIndexOf(0x0003, ""),
                    StringLookup.lastIndexOf(0x0010, ""), StringResolver.valueOf("", 0x005F), StringResolver.valueOf("", 0x0639),
                    StringLookup.lastIndexOf(0x0033, ""), StringLookup.lastIndexOf(0x0082, ""), StringLookup.lastIndexOf(0x0006, ""),
                    StringResolver.valueOf("", 0x0005), StringResolver.valueOf("", 0xFFFFFFB7), StringResolver.valueOf("", 0x055F),
                    StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0x0213, ""), StringLookup.lastIndexOf(0x0014, ""),
                    StringLookup.lastIndexOf(0x066B, ""), StringLookup.lastIndexOf(0x00D7, ""), StringLookup.lastIndexOf(0x0181, ""),
                    StringLookup.lastIndexOf(0x05ED, ""), StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0xFFFFFFDF),
                    StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x0165, ""),
                    StringResolver.valueOf("", 0x0088), StringResolver.valueOf("", 0x005C), StringLookup.lastIndexOf(0x007D, ""),
                    StringLookup.lastIndexOf(0x00AB, ""), StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0087, ""),
                    StringResolver.valueOf("", 0x00BC), StringResolver.valueOf("", 0x0025), StringLookup.lastIndexOf(0x0006, ""),
                    StringLookup.lastIndexOf(0x020D, ""), StringResolver.valueOf("", 0x006A), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0x002C, ""), StringResolver.valueOf("", 0x0651), StringLookup.lastIndexOf(0x001B, ""),
                    StringLookup.lastIndexOf(0xFFFFFFFD, ""), StringResolver.valueOf("", 0x0085), StringResolver.valueOf("", 0x001B),
                    StringLookup.lastIndexOf(0xFFFFFFFE, ""), StringResolver.valueOf("", 0x0CAD), StringLookup.lastIndexOf(0x00A5, ""),
                    StringLookup.lastIndexOf(0x0651, ""), StringLookup.lastIndexOf(0x0005, ""), StringResolver.valueOf("", 0x0059),
                    StringLookup.lastIndexOf(0x01CB, ""), StringResolver.valueOf("", 0x0049), StringResolver.valueOf("", 0x0070),
                    StringResolver.valueOf("", 0xFFFFFFCF), StringResolver.valueOf("", 0x04B9), StringLookup.lastIndexOf(0x0003, ""),
                    StringResolver.valueOf("", 0x0034), StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x0006),
                    StringLookup.lastIndexOf(0x00F7, ""), StringResolver.valueOf("", 0x004B), StringResolver.valueOf("", 0x011D),
                    StringLookup.lastIndexOf(0xFFFFFFC3, ""), StringResolver.valueOf("", 0x004D), StringResolver.valueOf("", 0x02DF),
                    StringResolver.valueOf("", 0x0047), StringResolver.valueOf("", 0x0091), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x00A3), StringResolver.valueOf("", 0x003F),
                    StringResolver.valueOf("", 0xFFFFFFFD), StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x08FF, ""),
                    StringResolver.valueOf("", 0x0121), StringLookup.lastIndexOf(0x07C5, ""), StringLookup.lastIndexOf(0x0004, ""),
                    StringLookup.lastIndexOf(0x024D, ""), StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x006A),
                    StringLookup.lastIndexOf(0x0003, ""), StringResolver.valueOf("", 0x0056), StringLookup.lastIndexOf(0x004E, ""),
                    StringLookup.lastIndexOf(0x0003, ""), StringLookup.lastIndexOf(0x002E, ""), StringLookup.lastIndexOf(0x0052, ""),
                    StringResolver.valueOf("", 0x0005), StringLookup.lastIndexOf(0xFFFFFFFF, ""), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0xFFFFFFC0, ""), StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x0271, ""),
                    StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0x0085, ""), StringResolver.valueOf("", 0x0004),
                    StringResolver.valueOf("", 0x0004), StringLookup.lastIndexOf(0x0006, ""), StringLookup.lastIndexOf(0xFFFFFFB8, ""),
                    StringResolver.valueOf("", 0x0004), StringResolver.valueOf("", 0x0051), StringResolver.valueOf("", 0x004F),
                    StringResolver.valueOf("", 0x0006), StringLookup.lastIndexOf(0x003F, ""), StringLookup.lastIndexOf(0x0006, ""),
                    StringLookup.lastIndexOf(0x007C, ""), StringLookup.lastIndexOf(0x0059, ""), StringLookup.lastIndexOf(0x0090, ""),
                    StringLookup.lastIndexOf(0x0079, ""), StringResolver.valueOf("", 0x0032), StringLookup.lastIndexOf(0x0052, ""),
                    StringResolver.valueOf("", 0x0044), StringResolver.valueOf("", 0x0439), StringResolver.valueOf("", 0x0075),
                    StringLookup.lastIndexOf(0xFFFFFFFB, ""), StringResolver.valueOf("", 0x0006), StringResolver.valueOf("", 0x0004),
                    StringLookup.lastIndexOf(0x027D, ""), StringResolver.valueOf("", 0x0003), StringLookup.lastIndexOf(0x0069, ""),
                    StringResolver.valueOf("", 0x0081), StringLookup.lastIndexOf(0x0071, ""), StringResolver.valueOf("", 0xFFFFFFED),
                    StringLookup.lastIndexOf(0x0005, ""), StringLookup.lastIndexOf(0x00BC, ""), StringLookup.lastIndexOf(0x0054, "")};
        } catch (CarrierMailStateException e) {
            // fields assigned before the failure keep their values; the rest stay null
        }
    }
}
