/*
 * Splits a CharStream into Tokens for a grammar of the punctuation , . : ; < > @, line breaks,
 * blanks, words, double-quoted strings, square-bracketed literals and nested parenthesized
 * comments. nextToken picks one of five scanners by lexState. Each scanner runs a small bit-mask
 * NFA over the double-buffered stateStack and leaves the longest match in acceptedState and
 * lookahead. The static masks then sort the matched kind into one of three cases: a token to
 * return, a match to skip or keep as a special token, or a partial match whose text appendMatch
 * gathers in textBuffer until finishToken completes it. nextStates and appendMatch move lexState
 * between matches. The static nestingDepth tracks comment nesting and is shared by every Lexer
 * instance.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.PrintStream;

public class Lexer implements TokenSource {
   /**
    * One slot per NFA state, holding the generation in which that state was last queued; pushState
    * compares it with generation, so a state enters the next-step set at most once per character.
    */
   private final int[] stateMarks;
   /**
    * Chooses the scanner nextToken runs: 0 default, 1 inside a bracket literal, 2 a comment body,
    * 3 a nested comment level, 4 a quoted string; setLexState accepts only 0 to 4.
    */
   public int lexState;
   /**
    * Two halves of three slots, indices 0–2 and 3–5: each step pops the current state set from one
    * half and pushes the next set into the other, and stackOld = 3 - stackOld swaps their roles.
    */
   private final int[] stateStack;
   public CharStream input;
   /**
    * Next free slot in the half that is receiving states for the following character.
    */
   public int stackSize;
   /**
    * Incremented once per character inside an NFA run, which makes every earlier mark stale;
    * clearMarks resets it before it can reach Integer.MAX_VALUE.
    */
   public int generation;
   /**
    * The lexState that resetInput restores; both constructors leave it at 0.
    */
   public int defaultState;
   /**
    * Character under examination; an NFA run reads the next one only after finishing a whole step.
    */
   public char currentChar;
   /**
    * Text gathered from the partial matches of the current token; nextToken sets it to null at
    * each token start, and appendMatch and finishToken create it on first use.
    */
   public StringBuilder textBuffer;
   /**
    * Characters matched since text was last copied into textBuffer; it lets the input hand back
    * several partial matches as one suffix.
    */
   public int pendingLength;
   /**
    * Length of the latest match, always lookahead + 1 when set.
    */
   public int matchLength;
   /**
    * Kind of the longest match found so far, or Integer.MAX_VALUE while nothing has matched; when
    * several kinds accept at the same position, the NFA runs keep the smallest.
    */
   public int acceptedState;
   /**
    * Zero-based position of the last character of that match within the current scan, so its
    * length is lookahead + 1.
    */
   public int lookahead;
   /**
    * Count of open parentheses inside a nested comment; static, so two Lexers scanning comments at
    * once share one count.
    */
   public static int nestingDepth;
   /**
    * Defaults to System.out; the code shown only stores it.
    */
   public PrintStream debugOut;
   /**
    * Acceptance bits for characters above 0x7F, indexed by (c & 255) >> 6 with bit c & 63; only
    * words 2 and 3 are set, so such a character is accepted exactly when its low byte is
    * 0x80–0xFF, e.g. 0xE9 gives index 3 and passes.
    */
   public static final long[] highCharMask;
   /**
    * Read by pushStateRange, pushTableRange and pushTablePair; the static block builds it with
    * length 0.
    */
   public static final int[] pushTable;
   /**
    * Fixed image per kind; a null entry (every kind from 10 up) makes createToken take the matched
    * text from the input instead.
    */
   public static final String[] tokenNames;
   public static final String[] tokenLiterals;
   /**
    * lexState to switch to after each kind, or -1 to stay; the static block never assigns 18, 20
    * and 31, so those hold 0 and send the lexer back to the default state.
    */
   public static final int[] nextStates;
   /**
    * One bit per kind that nextToken returns as a token: 2147763199 is 0x800443FF, setting kinds
    * 0–9, 14, 18 and 31.
    */
   public static final long[] finalStateMask;
   /**
    * Kinds consumed without being returned: 0x100400 sets kinds 10 and 20.
    */
   public static final long[] pendingMask;
   /**
    * Of the pending kinds, only kind 10 (bit 0x400) is kept as a special token; kind 20 is
    * dropped.
    */
   public static final long[] emitMask;
   /**
    * 0x7FEB8000 sets kinds 15, 16, 17, 19 and 21–30, exactly the partial-match kinds that are in
    * neither mask above and that nextToken passes to appendMatch.
    */
   public static final long[] reservedMask;


   public void setDebugOut(PrintStream out) {
      try {
         this.debugOut = out;
      } catch (LexerError e) {
         ;
      }

   }

   /**
    * Always returns -1, a state number that no case of an NFA switch matches.
    */
   private final int activeNoMatch(int start, long active0) {
      return -1;
   }

   /**
    * With start state -1 no case in runDfa matches, so runDfa makes a single pass and returns
    * start + 2 without recording any match.
    */
   private final int scanLongToken(int start, long active0) {
      int pos = 0;

      try {
         pos = this.runDfa(this.activeNoMatch(start, active0), start + 1);
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * Records kind state as accepted and ending at position length, then returns length + 1 without
    * reading on. dispatchStart uses it for one-character punctuation, so those characters never
    * grow into a longer match.
    */
   private final int enterState(int length, int state) {
      int pos = 0;

      try {
         this.acceptedState = state;
         this.lookahead = length;
         pos = length + 1;
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * Records the accept first, so if reading the next character fails, the returned length + 1
    * still ends the token there; otherwise runDfa continues from readState with the new character.
    */
   private final int scanFromState(int length, int state, int readState) {
      this.acceptedState = state;
      this.lookahead = length;

      try {
         this.currentChar = this.input.readChar();
      } catch (IOException e) {
         return length + 1;
      }

      return this.runDfa(readState, length + 1);
   }

   /**
    * Scanner for lexState 0. Listed punctuation is matched alone, and every other character starts
    * runDfa in state 1. For example ".b" yields '.' as kind 9 on its own, while "a.b" is one
    * kind-14 word, because the dot is accepted only after a word has begun.
    */
   private final int dispatchStart() {
      int pos = 0;

      try {
         switch(this.currentChar) {
         case '\n':
            pos = this.enterState(pos, 2);
            break;
         case '\r':
            pos = this.enterState(pos, 1);
            break;
         // The quote, '[' and '(' give partial kinds 28, 15 and 19, whose nextStates entries move
         // the lexer into lexState 4, 1 and 2.
         case '\"':
            pos = this.enterState(pos, 28);
            break;
         case '(':
            pos = this.enterState(pos, 19);
            break;
         case ',':
            pos = this.enterState(pos, 3);
            break;
         case '.':
            pos = this.enterState(pos, 9);
            break;
         case ':':
            pos = this.enterState(pos, 4);
            break;
         case ';':
            pos = this.enterState(pos, 5);
            break;
         case '<':
            pos = this.enterState(pos, 6);
            break;
         case '>':
            pos = this.enterState(pos, 7);
            break;
         case '@':
            pos = this.enterState(pos, 8);
            break;
         case '[':
            pos = this.enterState(pos, 15);
            break;
         default:
            pos = this.runDfa(1, pos);
         }
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * Skips a state already stamped with the current generation, which keeps each half of
    * stateStack within its three slots.
    */
   private final void pushState(int s) {
      if(this.stateMarks[s] != this.generation) {
         this.stateStack[this.stackSize++] = s;
         this.stateMarks[s] = this.generation;
      }

   }

   /**
    * Pushes pushTable[idx] through pushTable[bound] inclusive without checking marks; the test
    * follows the push, so idx == bound pushes one entry.
    */
   private final void pushStateRange(int idx, int bound) {
      try {
         int i = idx;

         while(true) {
            this.stateStack[this.stackSize++] = pushTable[i];
            int next = i + 1;
            if(i == bound) {
               break;
            }

            i = next;
         }
      } catch (LexerError e) {
         ;
      }
   }

   /**
    * Queues both states through pushState, so either is skipped if already queued for this
    * character.
    */
   private final void pushPair(int first, int second) {
      try {
         this.pushState(first);
         this.pushState(second);
      } catch (LexerError e) {
         ;
      }
   }

   /**
    * Same walk as pushStateRange, but each entry goes through pushState, so duplicates within one
    * step are dropped.
    */
   private final void pushTableRange(int idx, int bound) {
      try {
         int i = idx;

         while(true) {
            this.pushState(pushTable[i]);
            int next = i + 1;
            if(i == bound) {
               break;
            }

            i = next;
         }
      } catch (LexerError e) {
         ;
      }
   }

   /**
    * Queues the two consecutive pushTable entries starting at idx, with duplicate checks.
    */
   private final void pushTablePair(int idx) {
      try {
         this.pushState(pushTable[idx]);
         this.pushState(pushTable[idx + 1]);
      } catch (LexerError e) {
         ;
      }
   }

   // NFA of the default lexical state
   private final int runDfa(int startState, int curPos) {
      // The current set starts as startState alone in slot 0, with qCount 1 and stackOld 0 marking
      // its top and bottom, and states for the next character go into the upper half from slot 3.
      // State 1 begins a word or a blank run, state 2 continues a word and state 0 continues
      // blanks.
      this.stackSize = 3;
      this.stateStack[0] = startState;
      int qCount = 1;
      int stackOld = 0;
      // Smallest kind accepted at the current character; it is reset to Integer.MAX_VALUE after
      // each position is recorded.
      int acceptCount = Integer.MAX_VALUE;

      while(true) {
         // clearMarks runs before generation reaches Integer.MAX_VALUE, so a mark stamped long ago
         // can never equal the current generation and block a state.
         ++this.generation;
         if(this.generation == Integer.MAX_VALUE) {
            this.clearMarks();
         }

         // Below 64 the character is tested as bit c of a 64-bit mask; 0x100000200 has bits 9 and
         // 32, tab and space, which give kind 10.
         if(this.currentChar < 64) {
            long bit = 1L << this.currentChar;

            do {
               --qCount;
               switch(this.stateStack[qCount]) {
               case 0:
                  // Blank loop: each further tab or space keeps kind 10 and requeues state 0, so a
                  // run such as two spaces then a tab is one kind-10 match.
                  if((0x100000200L & bit) != 0L) {
                     acceptCount = 10;
                     this.pushState(0);
                  }
                  break;
               case 1:
                  // Start state: a word character gives kind 14 and moves to state 2, and a tab or
                  // space gives kind 10 and moves to state 0.
                  if((0xa3ffacfa00000000L & bit) != 0L) {
                     if(acceptCount > 14) {
                        acceptCount = 14;
                     }

                     this.pushState(2);
                  } else if((0x100000200L & bit) != 0L) {
                     if(acceptCount > 10) {
                        acceptCount = 10;
                     }

                     this.pushState(0);
                  }
                  break;
               case 2:
                  // This mask differs from the start state's only in bit 46, the '.', which is why
                  // a dot can appear inside a word but cannot begin one.
                  if((0xa3ffecfa00000000L & bit) != 0L) {
                     if(acceptCount > 14) {
                        acceptCount = 14;
                     }

                     this.pushState(2);
                  }
                  break;
               default:
                  break;
               }
            } while(qCount != stackOld);
         } else if(this.currentChar < 128) {
            // From 64 to 127 the bit is c & 63, and both word states share one mask, so a letter
            // may start or continue a word.
            long bit = 1L << (this.currentChar & 63);

            do {
               --qCount;
               switch(this.stateStack[qCount]) {
               case 1:
               case 2:
                  if((0x7fffffffc7fffffeL & bit) != 0L) {
                     if(acceptCount > 14) {
                        acceptCount = 14;
                     }

                     this.pushState(2);
                  }
                  break;
               default:
                  break;
               }
            } while(qCount != stackOld);
         } else {
            // no state of this NFA accepts characters above 0x7f
            do {
               // Drains the current set so qCount reaches stackOld and the loop can end.
               --qCount;
            } while(qCount != stackOld);
         }

         // A later position overwrites the earlier one, so the longest match wins.
         if(acceptCount != Integer.MAX_VALUE) {
            this.acceptedState = acceptCount;
            this.lookahead = curPos;
            acceptCount = Integer.MAX_VALUE;
         }

         // Swaps halves. When nothing was queued, qCount equals the new stackOld and the run
         // returns one past the last character read. For "ab," the run accepts at 0 and 1, fails
         // on ',' and returns 3 with lookahead 1; nextToken then backs up one character so ',' is
         // read again.
         ++curPos;
         qCount = this.stackSize;
         this.stackSize = stackOld;
         stackOld = 3 - stackOld;
         if(qCount == stackOld) {
            return curPos;
         }

         try {
            // At end of input the run stops, keeping the best match recorded so far.
            this.currentChar = this.input.readChar();
         } catch (IOException e) {
            return curPos;
         }
      }
   }

   /**
    * Records the accept and then continues in runCloseDfa; if the read fails, the match ends at
    * length + 1.
    */
   private final int advanceAndScan4(int length, int state, int readState) {
      this.acceptedState = state;
      this.lookahead = length;

      try {
         this.currentChar = this.input.readChar();
      } catch (IOException e) {
         return length + 1;
      }

      return this.runCloseDfa(readState, length + 1);
   }

   /**
    * stubNoMatch2 returns -1, so runCloseDfa makes one pass and records no match.
    */
   private final int scanAfterLong4(int start, long active0) {
      int pos = 0;

      try {
         pos = this.runCloseDfa(this.stubNoMatch2(start, active0), start + 1);
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * Scanner for lexState 2, a comment body: '(' gives kind 22 and opens a nested level, ')' gives
    * kind 20 and ends the comment, and any other character goes to runIdentDfa.
    */
   private final int scanParen() {
      int pos = 0;

      try {
         switch(this.currentChar) {
         case '(':
            pos = this.enterState(pos, 22);
            break;
         case ')':
            pos = this.enterState(pos, 20);
            break;
         default:
            pos = this.runIdentDfa(pos, pos);
         }
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * Each match is one character of kind 23, except that a backslash also queues state 1, which
    * accepts the next character as kind 21. So "\)" is one two-character match, and its ')' does
    * not close the comment.
    */
   private final int runIdentDfa(int startState, int curPos) {
      int stackOld = 0;
      this.stackSize = 3;
      int qCount = 1;
      this.stateStack[0] = startState;
      int acceptCount = Integer.MAX_VALUE;

      while(true) {
         ++this.generation;
         if(this.generation == Integer.MAX_VALUE) {
            this.clearMarks();
         }

         if(this.currentChar < 64) {
            do {
               --qCount;
               switch(this.stateStack[qCount]) {
               case 0:
                  if(acceptCount > 23) {
                     acceptCount = 23;
                  }
                  break;
               case 1:
                  if(acceptCount > 21) {
                     acceptCount = 21;
                  }
                  break;
               default:
                  break;
               }
            } while(qCount != stackOld);
         } else if(this.currentChar >= 128) {
            // Only the low byte chooses the highCharMask word and bit, so characters whose low
            // bytes are equal behave alike.
            int highIndex = (this.currentChar & 255) >> 6;
            long bit = 1L << (this.currentChar & 63);

            do {
               --qCount;
               switch(this.stateStack[qCount]) {
               case 0:
                  if((highCharMask[highIndex] & bit) != 0L && acceptCount > 23) {
                     acceptCount = 23;
                  }
                  break;
               case 1:
                  if((highCharMask[highIndex] & bit) != 0L && acceptCount > 21) {
                     acceptCount = 21;
                  }
                  break;
               default:
                  break;
               }
            } while(qCount != stackOld);
         } else {
            do {
               --qCount;
               switch(this.stateStack[qCount]) {
               case 0:
                  if(acceptCount > 23) {
                     acceptCount = 23;
                  }

                  // State 1 is stored without pushState; only state 0 queues it, and state 0
                  // appears once per step, so it cannot be queued twice.
                  if(this.currentChar == '\\') {
                     this.stateStack[this.stackSize++] = 1;
                  }
                  break;
               case 1:
                  if(acceptCount > 21) {
                     acceptCount = 21;
                  }
                  break;
               case 2:
                  if(acceptCount > 23) {
                     acceptCount = 23;
                  }
                  break;
               default:
                  break;
               }
            } while(qCount != stackOld);
         }

         if(acceptCount != Integer.MAX_VALUE) {
            this.acceptedState = acceptCount;
            this.lookahead = curPos;
            acceptCount = Integer.MAX_VALUE;
         }

         ++curPos;
         qCount = this.stackSize;
         this.stackSize = stackOld;
         stackOld = 3 - stackOld;
         if(qCount == stackOld) {
            return curPos;
         }

         try {
            this.currentChar = this.input.readChar();
         } catch (IOException e) {
            return curPos;
         }
      }
   }

   /**
    * Always -1, a state number that no case of runIdentDfa handles.
    */
   private final int pendingNoMatch(int start, long active0) {
      return -1;
   }

   /**
    * With start state -1, runIdentDfa makes one pass and records no match.
    */
   private final int scanAfterLong(int start, long active0) {
      int pos = 0;

      try {
         pos = this.runIdentDfa(this.pendingNoMatch(start, active0), start + 1);
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * Same pattern as scanFromState, continuing in runIdentDfa.
    */
   private final int advanceAndScan(int length, int state, int readState) {
      this.acceptedState = state;
      this.lookahead = length;

      try {
         this.currentChar = this.input.readChar();
      } catch (IOException e) {
         return length + 1;
      }

      return this.runIdentDfa(readState, length + 1);
   }

   /**
    * Same pattern, continuing in runStringDfa.
    */
   private final int advanceAndScan2(int length, int state, int readState) {
      this.acceptedState = state;
      this.lookahead = length;

      try {
         this.currentChar = this.input.readChar();
      } catch (IOException e) {
         return length + 1;
      }

      return this.runStringDfa(readState, length + 1);
   }

   /**
    * skipNoMatch returns -1, so runStringDfa makes one pass without a match.
    */
   private final int scanAfterLong2(int start, long active0) {
      int pos = 0;

      try {
         pos = this.runStringDfa(this.skipNoMatch(start, active0), start + 1);
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * Scanner for lexState 4, inside a quoted string: a quote gives kind 31 and closes the string,
    * and anything else goes to runStringDfa.
    */
   private final int scanQuote() {
      int pos = 0;

      try {
         switch(this.currentChar) {
         case '\"':
            pos = this.enterState(pos, 31);
            break;
         default:
            pos = this.runStringDfa(pos, pos);
         }
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * States 0 and 2 accept any character except the quote and the backslash as kind 30 and loop
    * through state 2, so a run of ordinary characters is a single match. A backslash queues state
    * 1, which accepts the following character, even a quote, as kind 29.
    */
   private final int runStringDfa(int startState, int curPos) {
      int stackOld = 0;
      this.stackSize = 3;
      int qCount = 1;
      this.stateStack[0] = startState;
      int acceptCount = Integer.MAX_VALUE;

      while(true) {
         ++this.generation;
         if(this.generation == Integer.MAX_VALUE) {
            this.clearMarks();
         }

         if(this.currentChar >= 64) {
            if(this.currentChar < 128) {
               long bit = 1L << (this.currentChar & 63);

               do {
                  --qCount;
                  switch(this.stateStack[qCount]) {
                  case 0:
                     // Clearing bit 28 leaves out '\\' (92 & 63 is 28), which the next branch
                     // handles instead.
                     if((~0x10000000L & bit) != 0L) {
                        if(acceptCount > 30) {
                           acceptCount = 30;
                        }

                        this.pushState(2);
                     } else if(this.currentChar == '\\') {
                        this.stateStack[this.stackSize++] = 1;
                     }
                     break;
                  case 1:
                     if(acceptCount > 29) {
                        acceptCount = 29;
                     }
                     break;
                  case 2:
                     if((~0x10000000L & bit) != 0L) {
                        if(acceptCount > 30) {
                           acceptCount = 30;
                        }

                        this.pushState(2);
                     }
                     break;
                  default:
                     break;
                  }
               } while(qCount != stackOld);
            } else {
               int highIndex = (this.currentChar & 255) >> 6;
               long bit = 1L << (this.currentChar & 63);

               do {
                  --qCount;
                  switch(this.stateStack[qCount]) {
                  case 0:
                  case 2:
                     if((highCharMask[highIndex] & bit) != 0L) {
                        if(acceptCount > 30) {
                           acceptCount = 30;
                        }

                        this.pushState(2);
                     }
                     break;
                  // Above 0x7F, even an escaped character must pass highCharMask.
                  case 1:
                     if((highCharMask[highIndex] & bit) != 0L && acceptCount > 29) {
                        acceptCount = 29;
                     }
                     break;
                  default:
                     break;
                  }
               } while(qCount != stackOld);
            }
         } else {
            long bit = 1L << this.currentChar;

            do {
               --qCount;
               switch(this.stateStack[qCount]) {
               case 0:
               case 2:
                  // Below 64, every character except bit 34, the quote, continues the string run.
                  if((~0x400000000L & bit) != 0L) {
                     if(acceptCount > 30) {
                        acceptCount = 30;
                     }

                     this.pushState(2);
                  }
                  break;
               case 1:
                  if(acceptCount > 29) {
                     acceptCount = 29;
                  }
                  break;
               default:
                  break;
               }
            } while(qCount != stackOld);
         }

         if(acceptCount != Integer.MAX_VALUE) {
            this.acceptedState = acceptCount;
            this.lookahead = curPos;
            acceptCount = Integer.MAX_VALUE;
         }

         ++curPos;
         qCount = this.stackSize;
         this.stackSize = stackOld;
         stackOld = 3 - stackOld;
         if(qCount == stackOld) {
            return curPos;
         }

         try {
            this.currentChar = this.input.readChar();
         } catch (IOException e) {
            return curPos;
         }
      }
   }

   /**
    * Always -1, which no case of runStringDfa handles.
    */
   private final int skipNoMatch(int start, long active0) {
      return -1;
   }

   /**
    * With start state -1, runBracketDfa makes one pass and records no match.
    */
   private final int scanAfterLong3(int start, long active0) {
      int pos = 0;

      try {
         pos = this.runBracketDfa(this.stubNoMatch(start, active0), start + 1);
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * Same pattern, continuing in runBracketDfa.
    */
   private final int advanceAndScan3(int length, int state, int readState) {
      this.acceptedState = state;
      this.lookahead = length;

      try {
         this.currentChar = this.input.readChar();
      } catch (IOException e) {
         return length + 1;
      }

      return this.runBracketDfa(readState, length + 1);
   }

   /**
    * Scanner for lexState 3, inside a nested comment level: '(' gives kind 25 and ')' gives kind
    * 26, and appendMatch uses them to raise and lower nestingDepth.
    */
   private final int scanBracket() {
      int pos = 0;

      try {
         switch(this.currentChar) {
         case '(':
            pos = this.enterState(pos, 25);
            break;
         case ')':
            pos = this.enterState(pos, 26);
            break;
         default:
            pos = this.runBracketDfa(pos, pos);
         }
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * Same shape as runIdentDfa: kind 27 for a single plain character, and kind 24 for a backslash
    * together with the character after it.
    */
   private final int runBracketDfa(int startState, int curPos) {
      int stackOld = 0;
      this.stackSize = 3;
      int qCount = 1;
      this.stateStack[0] = startState;
      int acceptCount = Integer.MAX_VALUE;

      while(true) {
         ++this.generation;
         if(this.generation == Integer.MAX_VALUE) {
            this.clearMarks();
         }

         if(this.currentChar < 64) {
            do {
               --qCount;
               switch(this.stateStack[qCount]) {
               case 0:
                  if(acceptCount > 27) {
                     acceptCount = 27;
                  }
                  break;
               case 1:
                  if(acceptCount > 24) {
                     acceptCount = 24;
                  }
                  break;
               default:
                  break;
               }
            } while(qCount != stackOld);
         } else if(this.currentChar < 128) {
            do {
               --qCount;
               switch(this.stateStack[qCount]) {
               case 0:
                  if(acceptCount > 27) {
                     acceptCount = 27;
                  }

                  // Only a backslash between 64 and 127 leads to state 1, since that is where '\\'
                  // falls.
                  if(this.currentChar == '\\') {
                     this.stateStack[this.stackSize++] = 1;
                  }
                  break;
               case 1:
                  if(acceptCount > 24) {
                     acceptCount = 24;
                  }
                  break;
               case 2:
                  if(acceptCount > 27) {
                     acceptCount = 27;
                  }
                  break;
               default:
                  break;
               }
            } while(qCount != stackOld);
         } else {
            int highIndex = (this.currentChar & 255) >> 6;
            long bit = 1L << (this.currentChar & 63);

            do {
               --qCount;
               switch(this.stateStack[qCount]) {
               case 0:
                  if((highCharMask[highIndex] & bit) != 0L && acceptCount > 27) {
                     acceptCount = 27;
                  }
                  break;
               case 1:
                  if((highCharMask[highIndex] & bit) != 0L && acceptCount > 24) {
                     acceptCount = 24;
                  }
                  break;
               default:
                  break;
               }
            } while(qCount != stackOld);
         }

         if(acceptCount != Integer.MAX_VALUE) {
            this.acceptedState = acceptCount;
            this.lookahead = curPos;
            acceptCount = Integer.MAX_VALUE;
         }

         ++curPos;
         qCount = this.stackSize;
         this.stackSize = stackOld;
         stackOld = 3 - stackOld;
         if(qCount == stackOld) {
            return curPos;
         }

         try {
            this.currentChar = this.input.readChar();
         } catch (IOException e) {
            return curPos;
         }
      }
   }

   /**
    * Always -1, which no case of runBracketDfa handles.
    */
   private final int stubNoMatch(int start, long active0) {
      return -1;
   }

   /**
    * Scanner for lexState 1, inside a bracket literal: ']' gives kind 18, which completes the
    * token, and because nextStates[18] is 0 it returns the lexer to lexState 0.
    */
   private final int scanCloseBracket() {
      int pos = 0;

      try {
         switch(this.currentChar) {
         case ']':
            pos = this.enterState(pos, 18);
            break;
         default:
            pos = this.runCloseDfa(pos, pos);
         }
      } catch (LexerError e) {
         ;
      }

      return pos;
   }

   /**
    * Each match is one character: kind 17 for a plain character, or kind 16 for a backslash
    * together with the character after it. State 2 is never queued here, so runs of characters are
    * not merged.
    */
   private final int runCloseDfa(int startState, int curPos) {
      int stackOld = 0;
      this.stackSize = 3;
      int qCount = 1;
      this.stateStack[0] = startState;
      int acceptCount = Integer.MAX_VALUE;

      while(true) {
         ++this.generation;
         if(this.generation == Integer.MAX_VALUE) {
            this.clearMarks();
         }

         if(this.currentChar >= 64) {
            if(this.currentChar < 128) {
               long bit = 1L << (this.currentChar & 63);

               do {
                  --qCount;
                  switch(this.stateStack[qCount]) {
                  case 0:
                     // Clearing bits 27–29 leaves out characters 91–93, '[', '\\' and ']'. A '['
                     // here therefore matches nothing and ends in a lexical error.
                     if((~0x38000000L & bit) != 0L) {
                        if(acceptCount > 17) {
                           acceptCount = 17;
                        }
                     } else if(this.currentChar == '\\') {
                        this.stateStack[this.stackSize++] = 1;
                     }
                     break;
                  case 1:
                     if(acceptCount > 16) {
                        acceptCount = 16;
                     }
                     break;
                  case 2:
                     if((~0x38000000L & bit) != 0L && acceptCount > 17) {
                        acceptCount = 17;
                     }
                     break;
                  default:
                     break;
                  }
               } while(qCount != stackOld);
            } else {
               int highIndex = (this.currentChar & 255) >> 6;
               long bit = 1L << (this.currentChar & 63);

               do {
                  --qCount;
                  switch(this.stateStack[qCount]) {
                  case 0:
                     if((highCharMask[highIndex] & bit) != 0L && acceptCount > 17) {
                        acceptCount = 17;
                     }
                     break;
                  case 1:
                     if((highCharMask[highIndex] & bit) != 0L && acceptCount > 16) {
                        acceptCount = 16;
                     }
                     break;
                  default:
                     break;
                  }
               } while(qCount != stackOld);
            }
         } else {
            do {
               --qCount;
               switch(this.stateStack[qCount]) {
               case 0:
                  if(acceptCount > 17) {
                     acceptCount = 17;
                  }
                  break;
               case 1:
                  if(acceptCount > 16) {
                     acceptCount = 16;
                  }
                  break;
               default:
                  break;
               }
            } while(qCount != stackOld);
         }

         if(acceptCount != Integer.MAX_VALUE) {
            this.acceptedState = acceptCount;
            this.lookahead = curPos;
            acceptCount = Integer.MAX_VALUE;
         }

         ++curPos;
         qCount = this.stackSize;
         this.stackSize = stackOld;
         stackOld = 3 - stackOld;
         if(qCount == stackOld) {
            return curPos;
         }

         try {
            this.currentChar = this.input.readChar();
         } catch (IOException e) {
            return curPos;
         }
      }
   }

   private final int stubNoMatch2(int start, long active0) {
      return -1;
   }

   /**
    * Sets generation to Integer.MIN_VALUE + 1 and every mark to Integer.MIN_VALUE, so no mark
    * equals the current generation; the loop visits indices 2, 1 and 0.
    */
   private final void clearMarks() {
      this.generation = -2147483647;

      int n1;
      for(int n2 = 3; n2 > 0; n2 = n1) {
         n1 = n2 - 1;
         this.stateMarks[n1] = Integer.MIN_VALUE;
      }

   }

   /**
    * Every scanner uses at most three NFA states, hence three marks and two three-slot halves of
    * stateStack.
    */
   public Lexer(CharStream input) {
      this.debugOut = System.out;
      this.stateMarks = new int[3];
      this.stateStack = new int[6];
      this.lexState = 0;
      this.defaultState = 0;
      this.input = input;
   }

   /**
    * The given state goes through setLexState, which checks the 0–4 range.
    */
   public Lexer(CharStream input, int lexState) {
      this(input);
      this.setLexState(lexState);
   }

   /**
    * Clears the marks so that generations left from the previous input cannot block states;
    * nestingDepth is static and is not reset here.
    */
   public void resetInput(CharStream input) {
      try {
         this.stackSize = 0;
         this.lookahead = 0;
         this.lexState = this.defaultState;
         this.input = input;
         this.clearMarks();
      } catch (LexerError e) {
         ;
      }

   }

   /**
    * Resets first, then applies lexState, so the requested state overrides defaultState for this
    * input only.
    */
   public void resetWithState(CharStream input, int lexState) {
      try {
         this.resetInput(input);
         this.setLexState(lexState);
      } catch (LexerError e) {
         ;
      }

   }

   /**
    * Throws ParseError for any value outside 0 to 4; in range, later nextToken calls use the new
    * scanner.
    */
   public void setLexState(int state) {
      try {
         if(state >= 5 || state < 0) {
            throw new ParseError(StringDecoder.lastIndexOf(-68, "") + state + StringDecoder.lastIndexOf(217, ""), 2);
         }

         this.lexState = state;
      } catch (LexerError e) {
         ;
      }

   }

   /**
    * Builds a token of kind acceptedState, taking its position from the bounds the input gives for
    * the current token.
    */
   public Token createToken() {
      String image = null;
      Token token = Token.newToken(this.acceptedState);
      token.kind = this.acceptedState;
      image = tokenNames[this.acceptedState];
      // A null entry means the kind has no fixed image, so the matched characters are used.
      if(image == null) {
         image = this.input.getImage();
      }

      token.image = image;
      token.beginLine = this.input.getBeginLine();
      token.beginColumn = this.input.getBeginColumn();
      token.endLine = this.input.getEndLine();
      token.endColumn = this.input.getEndColumn();
      return token;
   }

   /**
    * Loops until a returnable kind matches. Each pass runs the scanner for lexState from the token
    * start and sorts the kind by the masks: final kinds are returned, pending kinds are skipped or
    * kept as special tokens, and other kinds are partial matches that appendMatch accumulates
    * while the same token grows. A scanner that matches nothing, or end of input inside a partial
    * token, ends in ParseError.
    */
   public Token nextToken() {
      String errorAfter = null;
      int curPos = 0;
      Token specialToken = null;

      // Continuing this label starts a fresh token, after whitespace or a closed comment has been
      // consumed.
      eofLoop:
      while(true) {
         Token matchedToken;
         try {
            // An IOException here means end of input between tokens, which is returned as kind 0
            // carrying any special tokens already collected.
            this.currentChar = this.input.beginToken();
         } catch (IOException e) {
            this.acceptedState = 0;
            matchedToken = this.createToken();
            matchedToken.specialToken = specialToken;
            return matchedToken;
         }

         // Cleared so that partial text from an earlier token cannot leak into this one.
         this.textBuffer = null;
         this.pendingLength = 0;

         while(true) {
            switch(this.lexState) {
            case 0:
               // Each case resets the match record first, so a scanner that matches nothing leaves
               // Integer.MAX_VALUE and reaches the error path.
               this.acceptedState = Integer.MAX_VALUE;
               this.lookahead = 0;
               curPos = this.dispatchStart();
               break;
            case 1:
               this.acceptedState = Integer.MAX_VALUE;
               this.lookahead = 0;
               curPos = this.scanCloseBracket();
               break;
            case 2:
               this.acceptedState = Integer.MAX_VALUE;
               this.lookahead = 0;
               curPos = this.scanParen();
               break;
            case 3:
               this.acceptedState = Integer.MAX_VALUE;
               this.lookahead = 0;
               curPos = this.scanBracket();
               break;
            case 4:
               this.acceptedState = Integer.MAX_VALUE;
               this.lookahead = 0;
               curPos = this.scanQuote();
               break;
            default:
               break;
            }

            if(this.acceptedState != Integer.MAX_VALUE) {
               // The scanners read one character past the match or more, so curPos - lookahead - 1
               // characters are returned to the input; for "ab," that is 3 - 1 - 1 = 1.
               if(this.lookahead + 1 < curPos) {
                  this.input.backup(curPos - this.lookahead - 1);
               }

               // The token is completed before lexState changes, so finishToken still sees the
               // text gathered in the old state.
               if((finalStateMask[this.acceptedState >> 6] & 1L << (this.acceptedState & 63)) != 0L) {
                  matchedToken = this.createToken();
                  matchedToken.specialToken = specialToken;
                  this.finishToken(matchedToken);
                  if(nextStates[this.acceptedState] != -1) {
                     this.lexState = nextStates[this.acceptedState];
                  }

                  return matchedToken;
               }

               // Kind 10, a blank run, becomes a special token. Kind 20, the ')' that closes a
               // comment, is dropped along with the text gathered for the comment, and the chain
               // built so far is kept.
               if((pendingMask[this.acceptedState >> 6] & 1L << (this.acceptedState & 63)) != 0L) {
                  Token skipped;
                  if((emitMask[this.acceptedState >> 6] & 1L << (this.acceptedState & 63)) != 0L) {
                     skipped = this.createToken();
                     // Links both ways, back through specialToken and forward through next, so the
                     // chain ends at the newest special token, which becomes the specialToken of
                     // the next returned token.
                     if(specialToken != null) {
                        skipped.specialToken = specialToken;
                        specialToken.next = skipped;
                     }
                  } else {
                     skipped = specialToken;
                  }

                  if(nextStates[this.acceptedState] != -1) {
                     this.lexState = nextStates[this.acceptedState];
                  }

                  specialToken = skipped;
                  continue eofLoop;
               }

               // A partial match: its text is recorded and the same token continues with the next
               // character in the possibly new lexState, with match positions counted again from
               // 0.
               this.appendMatch();
               if(nextStates[this.acceptedState] != -1) {
                  this.lexState = nextStates[this.acceptedState];
               }

               this.acceptedState = Integer.MAX_VALUE;
               curPos = 0;

               try {
                  // End of input inside a partial token, such as an unclosed quote or bracket,
                  // falls through to the error below.
                  this.currentChar = this.input.readChar();
                  continue;
               } catch (IOException e) {
                  ;
               }
            }

            // no token matched: report a lexical error
            int errorLine = this.input.getEndLine();
            int errorColumn = this.input.getEndColumn();
            boolean hitEOF;
            try {
               // Probes one character to learn whether the error sits at end of input, then
               // returns it.
               this.input.readChar();
               this.input.backup(1);
               hitEOF = false;
            } catch (IOException e) {
               // At end of input, the text is empty when at most one character was scanned;
               // otherwise it is the token text so far.
               if(curPos <= 1) {
                  errorAfter = "";
               } else {
                  errorAfter = this.input.getImage();
               }

               // The error position moves past the last character, so a final newline moves it to
               // column 0 of the next line.
               if(this.currentChar != '\n' && this.currentChar != '\r') {
                  ++errorColumn;
                  hitEOF = true;
               } else {
                  ++errorLine;
                  hitEOF = true;
                  errorColumn = 0;
               }
            }

            if(!hitEOF) {
               // Steps back one more character before taking the image, so the text stops before
               // the offending character.
               this.input.backup(1);
               errorAfter = curPos <= 1 ? "" : this.input.getImage();
            }

            throw new ParseError(hitEOF, this.lexState, errorLine, errorColumn, errorAfter, this.currentChar, 0);
         }
      }
   }

   /**
    * Adds the latest match to pendingLength and copies the pending suffix into textBuffer only for
    * kinds whose text needs editing or that change nesting. Kinds 15, 17, 19, 23, 27 and 30 only
    * grow pendingLength, and their text is copied later inside a longer suffix.
    */
   public final void appendMatch() {
      try {
         // Sets matchLength and adds it to pendingLength in one step.
         this.pendingLength += this.matchLength = this.lookahead + 1;
         switch(this.acceptedState) {
         case 16:
            if(this.textBuffer == null) {
               this.textBuffer = new StringBuilder();
            }

            this.textBuffer.append(this.input.getSuffix(this.pendingLength));
            this.pendingLength = 0;
            // The escaped pair sits at the end of the buffer, so length - 2 is its backslash; for
            // a suffix ending in "\]" only the ']' stays.
            this.textBuffer.deleteCharAt(this.textBuffer.length() - 2);
            break;
         case 21:
            if(this.textBuffer == null) {
               this.textBuffer = new StringBuilder();
            }

            this.textBuffer.append(this.input.getSuffix(this.pendingLength));
            this.pendingLength = 0;
            this.textBuffer.deleteCharAt(this.textBuffer.length() - 2);
            break;
         case 22:
            if(this.textBuffer == null) {
               this.textBuffer = new StringBuilder();
            }

            this.textBuffer.append(this.input.getSuffix(this.pendingLength));
            this.pendingLength = 0;
            // Entering a nested level from a comment body starts the count at 1; the '(' that
            // opened the comment is not counted.
            nestingDepth = 1;
            break;
         case 24:
            if(this.textBuffer == null) {
               this.textBuffer = new StringBuilder();
            }

            this.textBuffer.append(this.input.getSuffix(this.pendingLength));
            this.pendingLength = 0;
            this.textBuffer.deleteCharAt(this.textBuffer.length() - 2);
            break;
         case 25:
            if(this.textBuffer == null) {
               this.textBuffer = new StringBuilder();
            }

            this.textBuffer.append(this.input.getSuffix(this.pendingLength));
            this.pendingLength = 0;
            // Each further '(' inside a nested level adds one, so "(a(b(c)d)e)" reaches depth 2 at
            // "c".
            ++nestingDepth;
            break;
         case 26:
            if(this.textBuffer == null) {
               this.textBuffer = new StringBuilder();
            }

            this.textBuffer.append(this.input.getSuffix(this.pendingLength));
            this.pendingLength = 0;
            // When the count returns to 0, the lexer goes back to the comment body. nextStates[26]
            // is -1, so nextToken does not override this change. In "(a(b(c)d)e)" the ')' after
            // "d" returns to lexState 2, and the ')' after "e" is kind 20, which ends the comment.
            --nestingDepth;
            if(nestingDepth == 0) {
               this.setLexState(2);
            }
            break;
         case 28:
            if(this.textBuffer == null) {
               this.textBuffer = new StringBuilder();
            }

            this.textBuffer.append(this.input.getSuffix(this.pendingLength));
            this.pendingLength = 0;
            // For kind 28 the suffix ends with the opening quote, which is removed so that the
            // image holds only the string contents.
            this.textBuffer.deleteCharAt(this.textBuffer.length() - 1);
            break;
         case 29:
            if(this.textBuffer == null) {
               this.textBuffer = new StringBuilder();
            }

            this.textBuffer.append(this.input.getSuffix(this.pendingLength));
            this.pendingLength = 0;
            this.textBuffer.deleteCharAt(this.textBuffer.length() - 2);
         }
      } catch (LexerError e) {
         ;
      }

   }

   /**
    * For kinds 18 and 31, copies the suffix made of the pending text plus the final match, then
    * sets the image. For "[ab\]c]": '[' is 15, 'a' and 'b' are 17, the pair "\]" is 16 and flushes
    * "[ab]", 'c' is 17, and the closing ']' appends "c]", giving "[ab]c]".
    */
   public final void finishToken(Token t) {
      switch(this.acceptedState) {
      case 18:
         if(this.textBuffer == null) {
            this.textBuffer = new StringBuilder();
         }

         this.matchLength = this.lookahead + 1;
         // The pending characters and the final ']' come out together as one suffix.
         this.textBuffer.append(this.input.getSuffix(this.pendingLength + this.matchLength));
         t.image = this.textBuffer.toString();
         break;
      case 31:
         if(this.textBuffer == null) {
            this.textBuffer = new StringBuilder();
         }

         this.matchLength = this.lookahead + 1;
         this.textBuffer.append(this.input.getSuffix(this.pendingLength + this.matchLength));
         // Drops the closing quote. For the input "a\"b" in quotes, the buffer holds a"b" after
         // the last append, and the image becomes a"b.
         t.image = this.textBuffer.substring(0, this.textBuffer.length() - 1);
      }

   }

   static {
      // Only words 2 and 3 are set, so highCharMask accepts a character above 0x7F only when its
      // low byte is 0x80 or higher.
      long[] masks = new long[4];
      masks[2] = -1L;
      masks[3] = -1L;
      highCharMask = masks;
      pushTable = new int[0];
      // Entries from 10 to 33 stay null, so those kinds take their image from the matched text.
      String[] names = new String[34];
      names[0] = "";
      names[1] = "\r";
      names[2] = "\n";
      names[3] = "";
      names[4] = "";
      names[5] = "";
      names[6] = "";
      names[7] = "";
      names[8] = "";
      names[9] = "";
      tokenNames = names;
      tokenLiterals = new String[]{StringDecoder.lastIndexOf(279, ""), StringResolver.valueOf("", 403), StringResolver.valueOf("", 8), StringDecoder.lastIndexOf(67, ""), StringResolver.valueOf("", 51)};
      // Entries 18, 20 and 31 are left at 0, which sends those kinds back to lexState 0 rather
      // than staying.
      int[] states = new int[34];
      states[0] = -1;
      states[1] = -1;
      states[2] = -1;
      states[3] = -1;
      states[4] = -1;
      states[5] = -1;
      states[6] = -1;
      states[7] = -1;
      states[8] = -1;
      states[9] = -1;
      states[10] = -1;
      states[11] = -1;
      states[12] = -1;
      states[13] = -1;
      states[14] = -1;
      states[15] = 1;
      states[16] = -1;
      states[17] = -1;
      states[19] = 2;
      states[21] = -1;
      states[22] = 3;
      states[23] = -1;
      states[24] = -1;
      states[25] = -1;
      states[26] = -1;
      states[27] = -1;
      states[28] = 4;
      states[29] = -1;
      states[30] = -1;
      states[32] = -1;
      states[33] = -1;
      nextStates = states;
      finalStateMask = new long[]{2147763199L};
      pendingMask = new long[]{1049600L};
      emitMask = new long[]{1024L};
      reservedMask = new long[]{2146140160L};
   }
}
