/*
 * Lets the camera server report connect, disconnect, a cancelled permission request and the path
 * of each finished recording; EMPTY ignores every event.
 */
package com.brinotec.novocam.Camera;

public interface ICameraClientCallback {

    ICameraClientCallback EMPTY = new ICameraClientCallback(){

        @Override
        public void onConnect() {

        }

        @Override
        public void onDisconnect() {

        }

        @Override
        public void onStopRecord(String filePath) {

        }

        @Override
        public void onCancel() {

        }

    };

    void onConnect();
    void onDisconnect();
    void onStopRecord(String filePath);
    void onCancel();
}
