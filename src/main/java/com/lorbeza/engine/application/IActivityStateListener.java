/*
 * One callback per GameActivity lifecycle event, each called after the framework's own handling.
 */
package com.lorbeza.engine.application;

/**
 * Receives GameActivity's lifecycle events.
 */
public interface IActivityStateListener
{
    void onStart();
    void onRestart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
}
