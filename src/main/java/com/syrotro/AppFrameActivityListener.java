package com.syrotro;

/**
 * What a document frame activity offers to the views and options it hosts: the document type and
 * the engine's actions.
 */
public interface AppFrameActivityListener {

    /**
     * @return 1 on split-control devices, else 0
     */
    int isSplitControl();

    /**
     * @return the document type: 0 sheet, 1 text, 2 slides
     */
    int getApplicationType();

    void performAction(int actionId, Object actionValue);

    Object getActionValue(int actionId, Object... actionValue);
}
