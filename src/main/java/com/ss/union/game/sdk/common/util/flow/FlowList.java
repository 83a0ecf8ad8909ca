package com.ss.union.game.sdk.common.util.flow;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs steps in the order they were chained. A step goes on to the next by calling next(), at once
 * or later from a callback; after the last step the registered listener's onFinish runs.
 */
public class FlowList {

    private final List<Step> steps = new ArrayList<>();
    private FlowListenerAdapter listener;

    /**
     * Each step records its list and position. A later then on another list overwrites both.
     */
    public FlowList then(Step step) {
        step.flowList = this;
        step.index = steps.size();
        steps.add(step);
        return this;
    }

    public FlowList register(FlowListenerAdapter listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        runFrom(0);
    }

    /**
     * Past the last step the listener's onFinish runs. With no steps, start finishes at once.
     */
    private void runFrom(int index) {
        if (index < steps.size()) {
            steps.get(index).execute();
        } else if (listener != null) {
            listener.onFinish();
        }
    }

    public static class FlowListenerAdapter {
        public void onFinish() {
        }
    }

    public abstract static class Step {
        private FlowList flowList;
        private int index;

        protected abstract void execute();

        /**
         * The next step runs inside this call unless the step defers it. Calling next twice runs
         * the rest twice.
         */
        protected void next() {
            flowList.runFrom(index + 1);
        }
    }
}
