// Stand-in for the audio-jack reader SDK (com.newland.mtype.event): an event the reader reports.
package com.newland.mtype.event;

public class DeviceEvent {
}
