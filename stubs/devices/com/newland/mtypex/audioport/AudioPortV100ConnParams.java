// Stand-in for the audio-jack reader SDK (com.newland.mtypex.audioport): the audio-port link
// parameters the app passes when it opens the reader.
package com.newland.mtypex.audioport;

public class AudioPortV100ConnParams {
}
