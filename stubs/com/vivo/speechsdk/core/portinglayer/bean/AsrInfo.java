package com.vivo.speechsdk.core.portinglayer.bean;

import java.io.Serializable;

/**
 * Stand-in for the phone maker's speech SDK recognition result of one utterance.
 */
public class AsrInfo implements Serializable {
}
