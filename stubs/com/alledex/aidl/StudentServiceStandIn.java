/*
 * Answers only from its fields: a fixed count and a ready flag.
 */
package com.alledex.aidl;

/**
 * Stand-in for the peer app's student service, which is not on these machines. It holds the count
 * it is given and stays ready until stop() is called.
 */
public class StudentServiceStandIn extends StudentAidlInterface.Stub {
    private final int count;
    private boolean ready = true;

    public StudentServiceStandIn(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void stop() {
        ready = false;
    }
}
