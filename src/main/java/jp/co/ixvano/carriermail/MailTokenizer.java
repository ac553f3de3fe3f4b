/*
 * Splits characters from a CharSource into Token3 objects using four lexical states. Each state
 * has a scan entry that either matches a single delimiter character at once or runs a small NFA
 * simulation to find the longest match. nextToken picks the entry for lexState, backs the reader
 * up over characters read past the last accepting position, and uses bit masks to decide whether
 * the accepted token is returned, discarded or continued into the next match. It then runs the
 * token's action and moves to the token's next state. The NFA runners share stateStack, stackTop,
 * visitMarks and stepCounter, and report through acceptedToken and matchLength. Actions rebuild
 * quoted and continued text in textBuffer and count parenthesis depth in nestingDepth.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.PrintStream;

// Table-driven NFA scanner with four lexical states.

public class MailTokenizer implements Tokenizer {

        /**
         * Collects text for tokens whose actions rebuild their image; nextToken sets it to null at
         * the start of every token, and the first action that appends creates it lazily.
         */
        public StringBuilder textBuffer;
        /**
         * Number of characters from continued matches not yet copied into textBuffer;
         * applyTrailingAction adds each continued match's length, and the actions add the current
         * match length to it when asking the reader for the suffix to append.
         */
        public int bufferOffset;
        /**
         * Length of the latest match an action handled, written as matchLength + 1 at that moment.
         */
        public int lastMatchLength;
        /**
         * nestingDepth counts open parentheses while in lexical state 2. highCharMasks is indexed
         * by bits 6 and 7 of a character's low byte, so of the characters at or above 128 only
         * those whose low byte is 128 to 255 pass; for example 0xE9 gives bucket 3 and passes,
         * while 0x3042 gives bucket 1 and fails.
         */
        public int nestingDepth; public static final long[] highCharMasks = {0L, 0L, -1L, -1L};
        /**
         * Bit set of token ids that nextToken returns to its caller, read as word id >> 6, bit id
         * & 63; ids found in neither this mask nor discardTokenMask take the continue branch.
         */
        public static final long[] returnTokenMask = {63489L};
        /**
         * Bit set of token ids that are matched and dropped; nextToken runs applyAction for them
         * and then begins a fresh token.
         */
        public static final long[] discardTokenMask = {1022L};
        public static final long[] continueTokenMask = {1024L};
        /**
         * Fixed text per token id; a null entry makes makeToken take the text from the reader
         * instead.
         */
        public static final String[] tokenNames = {"", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};
        /**
         * Lexical state entered after each token id, or -1 to stay; for example token 1, matched
         * from an opening parenthesis in state 0, moves to state 1, and token 9, matched from a
         * double quote, moves to state 3.
         */
        public static final int[] tokenNextState = {-1, 1, 0, 2, -1, -1, -1, -1, -1, 3, -1, -1, -1, 0, -1, -1, -1, -1};
        public static final String[] literalValues = {StringDecoder.buildKey("", 605), StringTable.lookup(4, ""), StringTable.lookup(148, ""), StringDecoder.buildKey("", 2491)};

        public PrintStream debugOut;
        /**
         * Per NFA state, the stepCounter value of the step that last pushed it, so pushState adds
         * a state at most once per character; six slots cover runNfaThree's states 0 to 5.
         */
        private final int[] visitMarks = new int[6];
        /**
         * Holds two NFA state sets in two halves, the current set being read and the next set
         * being filled; each runner picks the half size (2, 1, 6 or 3), so twelve slots fit the
         * largest.
         */
        private final int[] stateStack = new int[12];

        /**
         * Chooses the scan entry in nextToken: 0 scanStart, 1 scanGroup, 2 scanParen, 3 scanQuote;
         * setLexState accepts only 0 to 3.
         */
        public int lexState = 0;
        /**
         * State that reset restores.
         */
        public int initialState = 0;
        public CharSource reader;
        /**
         * Next free slot in the half of stateStack that receives the next state set.
         */
        public int stackTop;
        /**
         * Character most recently read, set by nextToken from beginToken and advanced by the
         * runners with readChar.
         */
        public char currentChar;

        /**
         * Starts in lexical state 0 with debugOut set to System.out.
         */
        public MailTokenizer(CharSource reader) { this.debugOut = System.out; this.reader = reader; }
        public void setDebugStream(PrintStream out) { try { this.debugOut = out; } catch (LexerException e) { } }
        private final int rejectState(int pos, long activeStates) { return -1; }

        private final int tryMatchAt(int pos, long mask) {
                try {
                        int next = rejectState(pos, mask);
                        return runNfaOne(next, pos + 1);
                } catch (LexerException e) {
                        return 0;
                }
        }

        /**
         * Accepts a one-character match at pos for tokenId and returns pos + 1 as the consumed
         * count; with pos 0 this gives matchLength 0 and a count of 1, so nextToken backs up
         * nothing.
         */
        private final int recordMatch(int pos, int tokenId) {
                try {
                        this.acceptedToken = tokenId;
                        this.matchLength = pos;
                        return pos + 1;
                } catch (LexerException e) {
                        return 0;
                }
        }

        private final int matchFromChar(int pos, int tokenId, int state) {
                this.acceptedToken = tokenId;
                this.matchLength = pos;
                try { currentChar = reader.readChar(); } catch (IOException e) { return pos + 1; }
                return runNfaOne(state, pos + 1);
        }

        /**
         * Lexical state 0: a double quote (34) gives token 9 and an opening parenthesis (40) gives
         * token 1 directly; any other character starts runNfaOne from state 2, which yields token
         * 14 or 15.
         */
        private final int scanStart() {
                try {
                        switch (currentChar) {
                                case 34: return recordMatch(0, 9);
                                case 40: return recordMatch(0, 1);
                                default: return runNfaOne(2, 0);
                        }
                } catch (LexerException e) {
                        return 0;
                }
        }

        /**
         * Simulates the default-state NFA from nfaState, reading characters until no state
         * survives, and returns how many characters were read. Each step that accepts stores its
         * token in acceptedToken and its position in matchLength, so the last one stored is the
         * longest match. For example, if positions 0 to 2 accept and the character at 3 leaves no
         * state, it returns 4 with matchLength 2, and nextToken backs up one character.
         */
        private final int runNfaOne(int nfaState, int pos) {
                int nfaTop = 0;
                // Current states are read downward from calcIdx to nfaTop, and next states are
                // pushed from stackTop, starting at 2, the other half.
                stackTop = 2;
                int calcIdx = 1;
                this.stateStack[0] = nfaState;
                // Integer.MAX_VALUE means no live state accepted the current character.
                int tokenType = Integer.MAX_VALUE;
                while (true) {
                        // A fresh step value makes every earlier visit mark stale; before the
                        // counter can wrap, resetVisitMarks restarts it.
                        if (++stepCounter == Integer.MAX_VALUE) resetVisitMarks();
                        // Characters below 64 test their own bit in a 64-bit mask, 64 to 127 use
                        // their low six bits, and higher characters go through highCharMasks.
                        if (currentChar < 64) {
                                long bit = 1L << currentChar;
                                do {
                                        // Pops each current state once, until calcIdx reaches
                                        // nfaTop, the base of the current half.
                                        switch (stateStack[--calcIdx]) {
                                                case 0:
                                                        if ((bit & 0x100002600L) != 0L) { tokenType = 14; pushState(0); }
                                                        break;
                                                case 1:
                                                        if ((bit & ~0x10500002600L) != 0L) { tokenType = 15; pushState(1); }
                                                        break;
                                                case 2:
                                                        // State 2 is only the start state: the first
                                                        // character sends it to state 1 or state 0 depending
                                                        // on which of the two disjoint masks holds its bit.
                                                        if ((bit & ~0x10500002600L) != 0L) {
                                                                // When more than one live state accepts the same
                                                                // character, the guard keeps the lower token id.
                                                                if (tokenType > 15) tokenType = 15;
                                                                pushState(1);
                                                        } else if ((bit & 0x100002600L) != 0L) {
                                                                if (tokenType > 14) tokenType = 14;
                                                                pushState(0);
                                                        }
                                                        break;
                                        }
                                } while (calcIdx != nfaTop);
                        } else if (currentChar < 128) {
                                long bit = 1L << (currentChar & 63);
                                do {
                                        switch (stateStack[--calcIdx]) {
                                                case 1:
                                                case 2:
                                                        // Every character from 64 to 127 continues state 1
                                                        // or 2 as token 15.
                                                        tokenType = 15;
                                                        pushState(1);
                                                        break;
                                        }
                                } while (calcIdx != nfaTop);
                        } else {
                                int bucket = (currentChar & 255) >> 6;
                                long bit = 1L << (currentChar & 63);
                                do {
                                        switch (stateStack[--calcIdx]) {
                                                case 1:
                                                case 2:
                                                        // Characters at or above 128 continue only when
                                                        // highCharMasks passes them.
                                                        if ((highCharMasks[bucket] & bit) != 0L) {
                                                                if (tokenType > 15) tokenType = 15;
                                                                pushState(1);
                                                        }
                                                        break;
                                        }
                                } while (calcIdx != nfaTop);
                        }
                        // Records this position's accept, replacing any shorter match from earlier
                        // steps.
                        if (tokenType != Integer.MAX_VALUE) { this.acceptedToken = tokenType; this.matchLength = pos; tokenType = Integer.MAX_VALUE; }
                        pos++;
                        // Swaps the halves: the set just filled becomes current and is read back
                        // from calcIdx, and the old half takes the next pushes; nfaTop alternates
                        // between 0 and 2.
                        calcIdx = stackTop;
                        stackTop = nfaTop;
                        nfaTop = 2 - nfaTop;
                        // An empty new set ends the scan; pos then also counts the character that
                        // left no state.
                        if (calcIdx == nfaTop) break;
                        // End of input also ends the scan and keeps the match found so far.
                        try { currentChar = reader.readChar(); } catch (IOException e) { break; }
                }
                return pos;
        }

        private final int rejectStateB(int pos, long activeStates) { return -1; }

        private final int tryMatchAlt(int pos, long mask) {
                try {
                        int next = rejectStateB(pos, mask);
                        return runNfaTwo(next, pos + 1);
                } catch (LexerException e) {
                        return 0;
                }
        }

        private final int matchFromCharB(int pos, int tokenId, int state) {
                this.acceptedToken = tokenId;
                this.matchLength = pos;
                try { currentChar = reader.readChar(); } catch (IOException e) { return pos + 1; }
                return runNfaTwo(state, pos + 1);
        }

        /**
         * Lexical state 1: an opening parenthesis gives token 3, which enters state 2, and a
         * closing one gives token 2, which returns to state 0; anything else goes to runNfaTwo as
         * token 4.
         */
        private final int scanGroup() {
                try {
                        switch (currentChar) {
                                case 40: return recordMatch(0, 3);
                                case 41: return recordMatch(0, 2);
                                default: return runNfaTwo(0, 0);
                        }
                } catch (LexerException e) {
                        return 0;
                }
        }

        /**
         * Single-character matcher: state 0 never pushes a follow-up state, so the loop stops
         * after the first character and returns 1. Token 4 is set unless the character is excluded
         * by the mask or by highCharMasks, in which case acceptedToken stays unset and nextToken
         * reports an error.
         */
        private final int runNfaTwo(int nfaState, int pos) {
                int nfaTop = 0;
                // A half size of 1 is enough because this runner never pushes a state.
                stackTop = 1;
                int calcIdx = 1;
                this.stateStack[0] = nfaState;
                int tokenType = Integer.MAX_VALUE;
                while (true) {
                        if (++stepCounter == Integer.MAX_VALUE) resetVisitMarks();
                        if (currentChar < 64) {
                                long bit = 1L << currentChar;
                                do {
                                        switch (stateStack[--calcIdx]) {
                                                case 0:
                                                        if ((bit & ~0x30000000000L) != 0L) tokenType = 4;
                                                        break;
                                        }
                                } while (calcIdx != nfaTop);
                        } else if (currentChar < 128) {
                                long bit = 1L << (currentChar & 63);
                                do {
                                        switch (stateStack[--calcIdx]) {
                                                case 0:
                                                        tokenType = 4;
                                                        break;
                                        }
                                } while (calcIdx != nfaTop);
                        } else {
                                int bucket = (currentChar & 255) >> 6;
                                long bit = 1L << (currentChar & 63);
                                do {
                                        switch (stateStack[--calcIdx]) {
                                                case 0:
                                                        if ((highCharMasks[bucket] & bit) != 0L && tokenType > 4) tokenType = 4;
                                                        break;
                                        }
                                } while (calcIdx != nfaTop);
                        }
                        if (tokenType != Integer.MAX_VALUE) { this.acceptedToken = tokenType; this.matchLength = pos; tokenType = Integer.MAX_VALUE; }
                        pos++;
                        calcIdx = stackTop;
                        stackTop = nfaTop;
                        nfaTop = 1 - nfaTop;
                        if (calcIdx == nfaTop) break;
                        try { currentChar = reader.readChar(); } catch (IOException e) { break; }
                }
                return pos;
        }

        private final int rejectStateC(int pos, long activeStates) { return -1; }

        private final int tryMatchAltB(int pos, long mask) {
                try {
                        int next = rejectStateC(pos, mask);
                        return runNfaThree(next, pos + 1);
                } catch (LexerException e) {
                        return 0;
                }
        }

        private final int matchFromCharC(int pos, int tokenId, int state) {
                this.acceptedToken = tokenId;
                this.matchLength = pos;
                try { currentChar = reader.readChar(); } catch (IOException e) { return pos + 1; }
                return runNfaThree(state, pos + 1);
        }

        /**
         * Lexical state 3: a double quote gives token 13, which returns to state 0; any other
         * character runs runNfaThree for token 10, 11 or 12.
         */
        private final int scanQuote() {
                try {
                        switch (currentChar) {
                                case 34: return recordMatch(0, 13);
                                default: return runNfaThree(0, 0);
                        }
                } catch (LexerException e) {
                        return 0;
                }
        }

        /**
         * Quoted-text NFA with six states. State 0 is the start and state 2 repeats ordinary
         * characters as token 11. State 1 follows a backslash (92) and accepts as token 10. State
         * 3 waits for a line feed after a carriage return, and state 4 then repeats characters in
         * its mask as token 12; state 5 only leads from a carriage return to state 3.
         */
        private final int runNfaThree(int nfaState, int pos) {
                int nfaTop = 0;
                stackTop = 6;
                int calcIdx = 1;
                this.stateStack[0] = nfaState;
                int tokenType = Integer.MAX_VALUE;
                while (true) {
                        if (++stepCounter == Integer.MAX_VALUE) resetVisitMarks();
                        // This runner tests the high ranges first; each range works as in the
                        // other runners.
                        if (currentChar >= 64) {
                                if (currentChar < 128) {
                                        long bit = 1L << (currentChar & 63);
                                        do {
                                                switch (stateStack[--calcIdx]) {
                                                        case 0:
                                                                // -268435457L clears only bit 28, which for
                                                                // characters 64 to 127 is 92, the backslash, so
                                                                // every other character in that range continues
                                                                // ordinary text.
                                                                if ((bit & -268435457L) != 0L) {
                                                                        if (tokenType > 11) tokenType = 11;
                                                                        pushState(2);
                                                                } else if (currentChar == 92) {
                                                                        pushState(1);
                                                                }
                                                                break;
                                                        case 1:
                                                                // State 1 pushes itself again on each character from
                                                                // 64 to 127, so token 10 keeps growing.
                                                                if (tokenType > 10) tokenType = 10;
                                                                pushState(1);
                                                                break;
                                                        case 2:
                                                                if ((bit & -268435457L) != 0L) {
                                                                        if (tokenType > 11) tokenType = 11;
                                                                        pushState(2);
                                                                }
                                                                break;
                                                }
                                        } while (calcIdx != nfaTop);
                                } else {
                                        int bucket = (currentChar & 255) >> 6;
                                        long bit = 1L << (currentChar & 63);
                                        do {
                                                switch (stateStack[--calcIdx]) {
                                                        case 0:
                                                        case 2:
                                                                if ((highCharMasks[bucket] & bit) != 0L) {
                                                                        if (tokenType > 11) tokenType = 11;
                                                                        pushState(2);
                                                                }
                                                                break;
                                                        case 1:
                                                                if ((highCharMasks[bucket] & bit) != 0L) {
                                                                        if (tokenType > 10) tokenType = 10;
                                                                        stateStack[stackTop++] = 1;
                                                                }
                                                                break;
                                                }
                                        } while (calcIdx != nfaTop);
                                }
                        } else {
                                long bit = 1L << currentChar;
                                do {
                                        switch (stateStack[--calcIdx]) {
                                                case 0:
                                                        // Characters below 64 outside the mask continue
                                                        // ordinary text; a carriage return (13) moves to
                                                        // state 3 without accepting yet.
                                                        if ((bit & ~0x400002000L) != 0L) {
                                                                if (tokenType > 11) tokenType = 11;
                                                                pushState(2);
                                                        } else if (currentChar == 13) {
                                                                stateStack[stackTop++] = 3;
                                                        }
                                                        break;
                                                case 1:
                                                        // Below 64, state 1 continues on every character,
                                                        // without a mask.
                                                        if (tokenType > 10) tokenType = 10;
                                                        stateStack[stackTop++] = 1;
                                                        break;
                                                case 2:
                                                        if ((bit & ~0x400002000L) != 0L) {
                                                                if (tokenType > 11) tokenType = 11;
                                                                pushState(2);
                                                        }
                                                        break;
                                                case 3:
                                                        // A line feed right after the carriage return
                                                        // accepts token 12 and enters state 4.
                                                        if (currentChar == 10) {
                                                                if (tokenType > 12) tokenType = 12;
                                                                pushState(4);
                                                        }
                                                        break;
                                                case 4:
                                                        // State 4 keeps extending token 12 over characters
                                                        // in its mask after the line break.
                                                        if ((bit & 0x100000200L) != 0L) {
                                                                if (tokenType > 12) tokenType = 12;
                                                                pushState(4);
                                                        }
                                                        break;
                                                case 5:
                                                        if (currentChar == 13) {
                                                                stateStack[stackTop++] = 3;
                                                        }
                                                        break;
                                        }
                                } while (calcIdx != nfaTop);
                        }
                        if (tokenType != Integer.MAX_VALUE) { this.acceptedToken = tokenType; this.matchLength = pos; tokenType = Integer.MAX_VALUE; }
                        pos++;
                        calcIdx = stackTop;
                        stackTop = nfaTop;
                        // Each half here has six slots, one per state.
                        nfaTop = 6 - nfaTop;
                        if (calcIdx == nfaTop) break;
                        try { currentChar = reader.readChar(); } catch (IOException e) { break; }
                }
                return pos;
        }

        private final int rejectStateD(int pos, long activeStates) { return -1; }

        private final int tryMatchAltC(int pos, long mask) {
                try {
                        int next = rejectStateD(pos, mask);
                        return runNfaFour(next, pos + 1);
                } catch (LexerException e) {
                        return 0;
                }
        }

        private final int matchFromCharD(int pos, int tokenId, int state) {
                this.acceptedToken = tokenId;
                this.matchLength = pos;
                try { currentChar = reader.readChar(); } catch (IOException e) { return pos + 1; }
                return runNfaFour(state, pos + 1);
        }

        /**
         * Lexical state 2, inside parentheses: opening and closing parentheses give tokens 5 and
         * 6, whose actions change nestingDepth; other characters go to runNfaFour for token 7 or
         * 8.
         */
        private final int scanParen() {
                try {
                        switch (currentChar) {
                                case 40: return recordMatch(0, 5);
                                case 41: return recordMatch(0, 6);
                                default: return runNfaFour(0, 0);
                        }
                } catch (LexerException e) {
                        return 0;
                }
        }

        /**
         * State 0 accepts one character as token 8 unless its mask or highCharMasks excludes it,
         * and a backslash also moves to state 1. State 1 repeats on every character as token 7, so
         * the later, longer token 7 match replaces the token 8 recorded for the backslash alone.
         */
        private final int runNfaFour(int nfaState, int pos) {
                int nfaTop = 0;
                stackTop = 3;
                int calcIdx = 1;
                this.stateStack[0] = nfaState;
                int tokenType = Integer.MAX_VALUE;
                while (true) {
                        if (++stepCounter == Integer.MAX_VALUE) resetVisitMarks();
                        if (currentChar < 64) {
                                long bit = 1L << currentChar;
                                do {
                                        switch (stateStack[--calcIdx]) {
                                                case 0:
                                                        if ((bit & ~0x30000000000L) != 0L && tokenType > 8) tokenType = 8;
                                                        break;
                                                case 1:
                                                        if (tokenType > 7) tokenType = 7;
                                                        stateStack[stackTop++] = 1;
                                                        break;
                                        }
                                } while (calcIdx != nfaTop);
                        } else if (currentChar < 128) {
                                long bit = 1L << (currentChar & 63);
                                do {
                                        switch (stateStack[--calcIdx]) {
                                                case 0:
                                                        if (tokenType > 8) tokenType = 8;
                                                        // Only a backslash starts state 1.
                                                        if (currentChar == 92) pushState(1);
                                                        break;
                                                case 1:
                                                        if (tokenType > 7) tokenType = 7;
                                                        pushState(1);
                                                        break;
                                                case 2:
                                                        if (tokenType > 8) tokenType = 8;
                                                        break;
                                        }
                                } while (calcIdx != nfaTop);
                        } else {
                                int bucket = (currentChar & 255) >> 6;
                                long bit = 1L << (currentChar & 63);
                                do {
                                        switch (stateStack[--calcIdx]) {
                                                case 0:
                                                        if ((highCharMasks[bucket] & bit) != 0L && tokenType > 8) tokenType = 8;
                                                        break;
                                                case 1:
                                                        if ((highCharMasks[bucket] & bit) != 0L) {
                                                                if (tokenType > 7) tokenType = 7;
                                                                stateStack[stackTop++] = 1;
                                                        }
                                                        break;
                                        }
                                } while (calcIdx != nfaTop);
                        }
                        if (tokenType != Integer.MAX_VALUE) { this.acceptedToken = tokenType; this.matchLength = pos; tokenType = Integer.MAX_VALUE; }
                        pos++;
                        calcIdx = stackTop;
                        stackTop = nfaTop;
                        // Halves of three slots; nfaTop alternates between 0 and 3.
                        nfaTop = 3 - nfaTop;
                        if (calcIdx == nfaTop) break;
                        try { currentChar = reader.readChar(); } catch (IOException e) { break; }
                }
                return pos;
        }
        public static final int[] ruleSequences = {};

        public int acceptedToken;
        public int stepCounter;
        public int matchLength;

        /**
         * Returns the next token that is not discarded. Each round clears textBuffer, runs the
         * scan for lexState and backs the reader up to the end of the longest match. The token
         * masks then decide between returning, discarding and continuing. When nothing matched, it
         * works out the error position and throws TokenException2.
         */
        public Token3 nextToken() {
                int consumeCount = 0;
                while (true) {
                        // A failed beginToken is taken as end of input and returns token 0.
                        try { currentChar = reader.beginToken(); } catch (IOException e) { acceptedToken = 0; return makeToken(); }
                        textBuffer = null;
                        bufferOffset = 0;
                        while (true) {
                                switch (lexState) {
                                        // Each scan reports only through acceptedToken and
                                        // matchLength, so both are reset first; consumeCount is
                                        // how many characters the scan read.
                                        case 0: acceptedToken = Integer.MAX_VALUE; matchLength = 0; consumeCount = scanStart(); break;
                                        case 1: acceptedToken = Integer.MAX_VALUE; matchLength = 0; consumeCount = scanGroup(); break;
                                        case 2: acceptedToken = Integer.MAX_VALUE; matchLength = 0; consumeCount = scanParen(); break;
                                        case 3: acceptedToken = Integer.MAX_VALUE; matchLength = 0; consumeCount = scanQuote(); break;
                                }
                                if (acceptedToken != Integer.MAX_VALUE) {
                                        // Returns characters read past the match to the reader;
                                        // consumeCount 4 with matchLength 2 backs up 1.
                                        if (matchLength + 1 < consumeCount) reader.backup(consumeCount - matchLength - 1);
                                        if ((returnTokenMask[acceptedToken >> 6] & 1L << (acceptedToken & 63)) != 0L) {
                                                Token3 tok = makeToken();
                                                // The action runs before the state update, so
                                                // tokenNextState overrides any state the action set
                                                // unless its entry is -1.
                                                applyFinalAction(tok);
                                                if (tokenNextState[acceptedToken] != -1) lexState = tokenNextState[acceptedToken];
                                                return tok;
                                        } else if ((discardTokenMask[acceptedToken >> 6] & 1L << (acceptedToken & 63)) != 0L) {
                                                // None of applyAction's cases use its token
                                                // argument, so null is passed.
                                                applyAction(null);
                                                if (tokenNextState[acceptedToken] != -1) lexState = tokenNextState[acceptedToken];
                                                // Leaving the inner loop begins a fresh token
                                                // through beginToken.
                                                break;
                                        } else {
                                                // A continued token skips beginToken, so the next
                                                // match extends the same image; scanning resumes
                                                // from the following character.
                                                applyTrailingAction();
                                                if (tokenNextState[acceptedToken] != -1) lexState = tokenNextState[acceptedToken];
                                                acceptedToken = Integer.MAX_VALUE;
                                                consumeCount = 0;
                                                // If that read fails, control falls through to the
                                                // error report below.
                                                try { currentChar = reader.readChar(); continue; } catch (IOException e) {}
                                        }
                                }
                                // Reached when no token matched or input ran out during a
                                // continued match.
                                int errLine = reader.getEndLine();
                                int errCol = reader.getEndColumn();
                                boolean hasMore = false;
                                String matchedText = null;
                                try {
                                        // Probes one character ahead to see whether input remains,
                                        // then puts it back.
                                        reader.readChar();
                                        reader.backup(1);
                                        hasMore = false;
                                } catch (IOException e) {
                                        // hasMore becomes true only when the probe read fails; the
                                        // column then moves past currentChar, or to column 0 of
                                        // the next line for a line feed or carriage return.
                                        if (consumeCount > 1) matchedText = reader.getImage();
                                        else matchedText = "";
                                        hasMore = true;
                                        if (currentChar == 10 || currentChar == 13) { errLine++; errCol = 0; } else errCol++;
                                }
                                if (!hasMore) {
                                        // Backs up one further character before the image is
                                        // taken.
                                        reader.backup(1);
                                        if (consumeCount > 1) matchedText = reader.getImage();
                                        else matchedText = "";
                                }
                                throw new TokenException2(hasMore, lexState, errLine, errCol, matchedText, currentChar, 0);
                        }
                }
        }

        /**
         * Starts in the given lexical state, which setLexState checks.
         */
        public MailTokenizer(CharSource reader, int lexState) { this(reader); setLexState(lexState); }
        /**
         * Points the tokenizer at a new reader, returns to initialState and clears the step
         * counter and visit marks so that no mark left from the old input matches.
         */
        public void reset(CharSource reader) { try { stackTop = 0; matchLength = 0; lexState = initialState; this.reader = reader; resetVisitMarks(); } catch (LexerException e) { } }
        /**
         * Marks start at Integer.MIN_VALUE and the counter one above it, so no state looks visited
         * after a restart.
         */
        private final void resetVisitMarks() { stepCounter = Integer.MIN_VALUE + 1; int i = 6; while (i-- > 0) visitMarks[i] = Integer.MIN_VALUE; }
        public void resetWithState(CharSource reader, int lexState) { try { reset(reader); setLexState(lexState); } catch (LexerException e) { } }
        /**
         * Only states 0 to 3 have a scan entry; any other value throws TokenException2 before
         * lexState changes.
         */
        public void setLexState(int lexState) {
                try {
                        if (lexState >= 4 || lexState < 0) throw new TokenException2(new StringBuilder(StringTable.lookup(58, "")).append(lexState).append(StringTable.lookup(4, "")).toString(), 2);
                        this.lexState = lexState;
                } catch (LexerException e) {
                }
        }

        /**
         * Builds a Token3 for acceptedToken, with text from tokenNames when that entry is non-null
         * and from the reader's image otherwise, and with the begin line and column.
         */
        public Token3 makeToken() {
                Token3 tok = Token3.create(acceptedToken);
                tok.tokenType = acceptedToken;
                String name = tokenNames[acceptedToken];
                tok.text = name != null ? name : reader.getImage();
                tok.line = reader.getBeginLine();
                tok.column = reader.getBeginColumn();
                // offset receives the end line and length the end column.
                tok.offset = reader.getEndLine();
                tok.length = reader.getEndColumn();
                return tok;
        }

        /**
         * Adds state to the next set unless this character step already added it, as recorded in
         * visitMarks.
         */
        private final void pushState(int state) {
                if (visitMarks[state] != stepCounter) {
                        stateStack[stackTop++] = state;
                        visitMarks[state] = stepCounter;
                }
        }

        private final void pushStateRange(int offset, int count) {
                try {
                        do {
                                stateStack[stackTop++] = ruleSequences[offset];
                        } while (offset++ != count);
                } catch (LexerException e) {
                }
        }

        private final void pushStatePair(int s1, int s2) { try { pushState(s1); pushState(s2); } catch (LexerException e) { } }

        private final void pushStateSpan(int start, int end) {
                try {
                        do {
                                pushState(ruleSequences[start]);
                        } while (start++ != end);
                } catch (LexerException e) {
                }
        }

        private final void pushStateIndexPair(int pairIdx) { try { pushState(ruleSequences[pairIdx]); pushState(ruleSequences[pairIdx + 1]); } catch (LexerException e) { } }

        /**
         * For token 13, matched only from a double quote in state 3, this appends the pending
         * continued text plus this match to textBuffer. The token text becomes all but the last
         * character, dropping that quote.
         */
        public final void applyFinalAction(Token3 tok) {
                try {
                        switch (acceptedToken) {
                                case 13:
                                        if (this.textBuffer == null) this.textBuffer = new StringBuilder();
                                        // The suffix length counts earlier continued characters
                                        // still held in bufferOffset plus this match's matchLength
                                        // + 1.
                                        this.textBuffer.append(this.reader.getSuffix(this.bufferOffset + (this.lastMatchLength = this.matchLength + 1)));
                                        tok.text = this.textBuffer.substring(0, this.textBuffer.length() - 1);
                                        break;
                        }
                } catch (LexerException e) {
                }
        }

        /**
         * Runs for discarded tokens. Token 7 keeps a backslash match's text with the character
         * before the last removed. Token 3 opens a parenthesis group at depth 1, token 5 adds a
         * level and token 6 closes one, leaving for state 1 when depth reaches 0.
         */
        public final void applyAction(Token3 tok) {
                switch (acceptedToken) {
                        case 7:
                                if (this.textBuffer == null) this.textBuffer = new StringBuilder();
                                this.textBuffer.append(this.reader.getSuffix(this.bufferOffset + (this.lastMatchLength = this.matchLength + 1)));
                                // Removes the second-to-last character; for a two-character match,
                                // backslash then x, only x remains.
                                this.textBuffer.deleteCharAt(this.textBuffer.length() - 2);
                                break;
                        case 3:
                                if (this.textBuffer == null) this.textBuffer = new StringBuilder();
                                this.textBuffer.append(this.reader.getSuffix(this.bufferOffset + (this.lastMatchLength = this.matchLength + 1)));
                                this.nestingDepth = 1;
                                break;
                        case 5:
                                if (this.textBuffer == null) this.textBuffer = new StringBuilder();
                                this.textBuffer.append(this.reader.getSuffix(this.bufferOffset + (this.lastMatchLength = this.matchLength + 1)));
                                this.nestingDepth++;
                                // Prints a label and the new depth to System.out, not to debugOut.
                                System.out.println(new StringBuilder(StringTable.lookup(57, "")).append(this.nestingDepth).toString());
                                break;
                        case 6:
                                if (this.textBuffer == null) this.textBuffer = new StringBuilder();
                                this.textBuffer.append(this.reader.getSuffix(this.bufferOffset + (this.lastMatchLength = this.matchLength + 1)));
                                this.nestingDepth--;
                                System.out.println(new StringBuilder(StringDecoder.buildKey("", 5)).append(this.nestingDepth).toString());
                                // tokenNextState for token 6 is -1, so this switch to state 1
                                // survives nextToken's state update; while depth is above 0 the
                                // tokenizer stays in state 2.
                                if (this.nestingDepth == 0) this.setLexState(1);
                                break;
                }
        }

        /**
         * Runs for continued tokens: adds this match's length to bufferOffset so the next suffix
         * taken includes it. For token 10, the match after a backslash inside quotes, it copies
         * all pending text into textBuffer, clears bufferOffset and deletes the character before
         * the last.
         */
        public final void applyTrailingAction() {
                this.bufferOffset += (this.lastMatchLength = this.matchLength + 1);
                switch (acceptedToken) {
                        case 10:
                                if (this.textBuffer == null) this.textBuffer = new StringBuilder();
                                this.textBuffer.append(this.reader.getSuffix(this.bufferOffset));
                                // The pending text is now in textBuffer, so later suffixes must
                                // not count it again.
                                this.bufferOffset = 0;
                                this.textBuffer.deleteCharAt(this.textBuffer.length() - 2);
                                break;
                }
        }

}
