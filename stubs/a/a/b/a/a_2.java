/*
 * Stand-in for an outside MIME parsing library that the mail library imports under obfuscated names (a.a.b.a):
 * the description of a body that the parser f hands to its handler (c_2). Its caller reads nothing from it.
 */
package a.a.b.a;

public class a_2 {
}
