package com.fenvira.download;

/**
 * Order in which queued downloads are taken when the pool is busy.
 */
public enum Priority {
    LOW,
    NORMAL,
    HIGH
}
