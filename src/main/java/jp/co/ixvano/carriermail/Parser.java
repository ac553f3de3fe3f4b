/*
 * Parses a kind-20 token followed by any number of attributes into image, names and values. Each
 * attribute is a kind-3 token, a kind-20 name, a kind-4 token and a kind-20, -18 or -19 value.
 * Fetched tokens stay linked through Token2.next, so peekNextKind, consumeToken and getToken share
 * them. When a choice falls through, nextKindGroups stamps it with tokenCount, and
 * generateException combines those stamps with the failed kind into the expected sequences of a
 * ParseException2.
 */
package jp.co.ixvano.carriermail;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <p> Parser </p>
 * 
 * 入力の先頭の文字列と、それに続く名前と値の組の並びを解析するクラス。
 */
public class Parser implements ParserConstants {
    /** Token Manager. */
    public TokenManager tokenManager;
    /** Current token. */
    public Token2 token;
    /** Next token. */
    public Token2 nextToken;

    /**
     * One mask per choice point, indexed like nextKindGroups; bit j set means kind j was
     * acceptable there.
     */
    private static int[] expectedBits;

    static {
        initBitSets();
    }

    /** 先頭のトークンの文字列. */
    private String image;

    /**
     * image属性を取得する。
     * 
     */
    public String getImage() {
        return image;
    }

    /**
     * Filled in parallel with values by parseAttribute, so index i of both lists is one attribute;
     * reInit clears neither list nor image.
     */
    private List<String> names = new ArrayList<String>();

    /**
     * 属性名の一覧を取得する。
     * 
     */
    public List<String> getNames() {
        return names;
    }

    private List<String> values = new ArrayList<String>();

    /**
     * 属性値の一覧を取得する。
     * 
     */
    public List<String> getValues() {
        return values;
    }

    /**
     * Main program to accept records from standard input.
     */
    public static void main(String args[]) throws ParseException2 {
        // Each pass builds a new Parser over System.in and parses one record; an Exception caught
        // from the loop prints its stack trace and ends main.
        try {
            while (true) {
                Parser parser = new Parser(System.in);
                parser.parseRecord();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




  final public void parseRecord() throws ParseException2 {
    try {
      parseDocument();
      // Kind 1 is optional; when absent, stamping group 0 with tokenCount lets a failure on the
      // following kind-2 token also report kind 1 as expected.
      switch ((nextKind == -1) ? peekNextKind() : nextKind) {
      case 1:
        consumeToken(1);
        break;
      default:
        nextKindGroups[0] = tokenCount;
      }
      consumeToken(2);
    } catch (LookaheadSuccess ls) { }
  }

  /** Parses a document followed by the token of kind 0. */
  final public void parseAll() throws ParseException2 {
    try {
      parseDocument();
      consumeToken(0);
    } catch (LookaheadSuccess ls) { }
  }

  final public void parseDocument() throws ParseException2 {
    try {
      image = consumeToken(20).image;
      while (true) {
        switch ((nextKind == -1) ? peekNextKind() : nextKind) {
        case 3:
          consumeToken(3);
          parseAttribute();
          break;
        default:
          nextKindGroups[1] = tokenCount;
          return;
        }
      }
    } catch (LookaheadSuccess ls) { }
  }

  final public void parseAttribute() throws ParseException2 {
    try {
      Token2 token = consumeToken(20);
      consumeToken(4);
      String s = parseValue();
      names.add(token.image);
      values.add(s);
    } catch (LookaheadSuccess ls) { }
  }

  final public String parseValue() throws ParseException2 {
  String s = null;
  Token2 token;
    try {
      switch ((nextKind == -1) ? peekNextKind() : nextKind) {
      case 20:
        token = consumeToken(20);
        break;
      case 18:
        token = consumeToken(18);
        break;
      case 19:
        token = consumeToken(19);
        break;
      // None of kinds 20, 18 or 19 matched: group 2 is stamped so the error lists all three, and
      // consumeToken(-1) builds it through generateException, where -1 adds no kind; the plain
      // throw runs only if that call returns.
      default:
        nextKindGroups[2] = tokenCount;
        consumeToken(-1);
        throw new ParseException2();
      }
      s = token.image;
    } catch (LookaheadSuccess ls) { }
    return s;
  }

  private static void initBitSets() {
    try {
// 0x2 is kind 1 (parseRecord), 0x8 is kind 3 (the parseDocument loop) and 0x1c0000 sets bits 18,
// 19 and 20 (parseValue); no bit exceeds 22, so generateException stays within its 23 slots.
expectedBits = new int[] {
0x2,
0x8,
0x1c0000,
};
    } catch (LookaheadSuccess ls) { }
  }

  /** Constructor with InputStream. */
  public Parser(InputStream stream) {
     this(stream, null);
  }
  /** Constructor with InputStream and supplied encoding */
  public Parser(InputStream stream, String encoding) {
     // A null encoding goes to CharStream unchanged; an unsupported one becomes a
     // RuntimeException.
     try { charStream = new CharStream(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
    tokenManager = new TokenManager(charStream);
     token = new Token2();
     nextKind = -1;
         tokenCount = 0;
     for (int i = 0; i < 3; i++)
       nextKindGroups[i] = -1;
  }


  /** Constructor. */
  public Parser(Reader stream) {
  charStream = new CharStream(stream, 1, 1);
    tokenManager = new TokenManager(charStream);
     token = new Token2();
     nextKind = -1;
         tokenCount = 0;
     for (int i = 0; i < 3; i++)
       nextKindGroups[i] = -1;
  }

  /** Constructor with a Token Manager. */
  public Parser(TokenManager tm) {
    // charStream stays null here, so the InputStream and Reader forms of reInit need a parser
    // built from a stream.
    tokenManager = tm;
     token = new Token2();
     nextKind = -1;
         tokenCount = 0;
     for (int i = 0; i < 3; i++)
       nextKindGroups[i] = -1;
  }

  /** Reinitialise. */
  public void reInit(InputStream stream) {
  try { reInit(stream, null); } catch (LookaheadSuccess ls) { }
  }
  /** Reinitialise. */
  public void reInit(InputStream stream, String encoding) {
  try { charStream.reInit(stream, encoding, 1, 1); } catch(UnsupportedEncodingException e) { throw new RuntimeException(e); }
    tokenManager.reInit(charStream);
     token = new Token2();
     nextKind = -1;
         tokenCount = 0;
     for (int i = 0; i < 3; i++)
       nextKindGroups[i] = -1;
  }



  /** Reinitialise. */
  public void reInit(Reader stream) {
    charStream.reInit(stream, 1, 1);
     tokenManager.reInit(charStream);
     token = new Token2();
     nextKind = -1;
     tokenCount = 0;
     for (int i = 0; i < 3; i++)
       nextKindGroups[i] = -1;
  }

  /** Reinitialise. */
  public void reInit(TokenManager tm) {
    tokenManager = tm;
     token = new Token2();
     nextKind = -1;
         tokenCount = 0;
     for (int i = 0; i < 3; i++)
       nextKindGroups[i] = -1;
  }



  /** Get the next Token, which must be of the given kind. */
  final private Token2 consumeToken(int checkFor) throws ParseException2 {
  try {
  Token2 oldToken = token;
  if (token.next != null) {
  token = token.next;
  } else {
        token.next = tokenManager.getNextToken();
  token = token.next;
  }
    nextKind = -1;
  if (token.kind == checkFor) {
      tokenCount++;
       return token;
  }
  // On a mismatch the current token is restored and checkFor recorded for generateException;
  // tokenCount is not advanced, so group stamps made at this position still match.
  token = oldToken;
  lookaheadKind = checkFor;
  throw generateException();
  } catch (LookaheadSuccess ls) { }
  return null;
  }

  /** Get the next Token. */
  final public Token2 advanceToken() {
  try {
  if (token.next != null) {
  token = token.next;
  } else {
        token.next = tokenManager.getNextToken();
  token = token.next;
  }
    nextKind = -1;
      tokenCount++;
       return token;
  } catch (LookaheadSuccess ls) { return null; }
  }

  /** Get the specific Token. */
  final public Token2 getToken(int index) {
  // index 0 yields the current token, 1 the next, and so on; missing tokens are fetched and
  // linked, while token, nextKind and tokenCount stay unchanged.
  Token2 t = token;
  for (int i = 0; i < index; i++) {
  if (t.next != null) {
  t = t.next;
  } else {
  t.next = tokenManager.getNextToken();
  t = t.next;
  }
  }
   return t;
  }



  /** Peek the kind of the next token. */
  private final int peekNextKind() {
  try {
  // The peeked token is linked into the chain and its kind cached in nextKind, so the following
  // consumeToken takes it from token.next without fetching again.
  if ((nextToken = token.next) == null) {
        token.next = tokenManager.getNextToken();
    return (nextKind = token.next.kind);
  }
    return (nextKind = nextToken.kind);
  } catch (LookaheadSuccess ls) { return 0; }
  }

  /** Generate ParseException. */
  public ParseException2 generateException() {
            Vector<int[]> v = expectedSets;
    v.removeAllElements();
    boolean[] la1tokens = new boolean[23];
    for (int i = 0; i < 23; i++) {
      la1tokens[i] = false;
    }
    if (lookaheadKind >= 0) {
      la1tokens[lookaheadKind] = true;
      lookaheadKind = -1;
    }
    // A group adds its mask only when its stamp equals tokenCount, meaning that choice fell
    // through at the current token; after a failed value, group 2 adds kinds 18, 19 and 20.
    for (int i = 0; i < 3; i++) {
      if (nextKindGroups[i] == tokenCount) {
        for (int j = 0; j < 32; j++) {
          if ((expectedBits[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 23; i++) {
      if (la1tokens[i]) {
        currentSequence = new int[1];
        currentSequence[0] = i;
        v.addElement(currentSequence);
      }
    }
    int[][] expectedSeqs = new int[v.size()][];
    for (int i = 0; i < v.size(); i++) {
    expectedSeqs[i] = v.elementAt(i);
    }
    return new ParseException2(token,expectedSeqs,tokenImage);
  }

  private Vector<int[]> expectedSets = new Vector<int[]>();
  private int[] currentSequence;

  private int lookaheadKind = -1;
  /**
   * tokenCount stamps for the choice points in parseRecord (0), parseDocument (1) and parseValue
   * (2); -1 means not stamped since the last reset.
   */
  private final int[] nextKindGroups = new int[3];
    private int nextKind;
 public CharStream charStream;
private int tokenCount;
  final public void enableTracing() {
  }

  final public void disableTracing() {
  }

}
