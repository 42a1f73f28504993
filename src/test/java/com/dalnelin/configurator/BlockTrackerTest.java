/*
 * Checks that pop hands back blocks across levels in reverse push order, newest level first, and
 * returns null once every block has been taken.
 */
package com.dalnelin.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BlockTrackerTest
    {
    @Test
    public void popReturnsEveryBlockFromTheTopLevelDown()
        {
        BlockTracker tracker = new BlockTracker();
        tracker.pushNewLevel();
        tracker.pushOnCurrentLevel("A");
        tracker.pushOnCurrentLevel("B");
        tracker.pushNewLevel();
        tracker.pushOnCurrentLevel("C");
        assertEquals("C", tracker.pop());
        assertEquals("B", tracker.pop());
        assertEquals("A", tracker.pop());
        assertNull(tracker.pop());
        }
    }
