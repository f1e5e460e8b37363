/*
 * Stand-in for the maker's recorder library's encoder (com.jh.bbstory.recorder.encode), which no
 * registry serves. The record view only declares a field of this type; Recorder's MediaRecorder
 * encodes, so this class has no members.
 */
package com.jh.bbstory.recorder.encode;

public class EnCode {
}
