/* Stand-in for the iFlytek speech SDK's InitListener (a speech service that can't be had here). The app
 * passes none (null) to SpeechRecognizer.createRecognizer, so it has no methods here. */
package com.iflytek.cloud;

public interface InitListener {
}
