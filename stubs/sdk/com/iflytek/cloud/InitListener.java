// Stand-in for the iFlytek speech SDK: told when a recognizer is ready (the app passes none).
package com.iflytek.cloud;

public interface InitListener {
}
