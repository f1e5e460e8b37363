package com.jh.ccp.utils;

public class AudioPlayer {
}
