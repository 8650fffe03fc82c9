// Stand-in for a type of the audio-jack EMV reader SDK (com.bbpos.c); the app only names it in
// callbacks of com.bbpos.c.b.g that the stand-in never calls.
package com.bbpos.c;

public class a {
}
