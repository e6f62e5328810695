/*
 * Checks how UnityStackTrace.parseStackTraceString turns a multi-line trace into a list with one
 * map per frame, keyed by class, method, file and line as assertFrame reads them.
 */
package com.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityStackTraceTest {

    private static void assertFrame(Map<String, String> frame, String className, String method, String file, String line) {
        assertEquals(className, frame.get("class"));
        assertEquals(method, frame.get("method"));
        assertEquals(file, frame.get("file"));
        assertEquals(line, frame.get("line"));
    }

    @Test
    public void parsesFramesWithFileInfo() {
        List<Map<String, String>> frames = UnityStackTrace.parseStackTraceString(
                "  at Game.Player.Jump () [0x00000] in /proj/Assets/Player.cs:42\n"
                        + "  at Game.Main.Update (Single dt) [0x0001a] in C:\\proj\\Assets\\Main.cs:7");
        assertEquals(2, frames.size());
        // As expected here, "Game.Player.Jump" splits at its last dot into class and method, file
        // is the last path segment, and line is the number after the final colon.
        assertFrame(frames.get(0), "Game.Player", "Jump", "Player.cs", "42");
        // A backslash path still yields only "Main.cs", and the parameter list in parentheses is
        // dropped.
        assertFrame(frames.get(1), "Game.Main", "Update", "Main.cs", "7");
    }

    @Test
    public void parsesFramesWithoutFileInfo() {
        List<Map<String, String>> frames = UnityStackTrace.parseStackTraceString(
                "Game.Player.Jump ()\nUnityEngine.Debug:Log\nGame.Main.Update (Single dt)");
        // "UnityEngine.Debug:Log" has no parenthesised argument list and gives no frame, so three
        // lines yield two frames.
        assertEquals(2, frames.size());
        // Without "in path:line", file falls back to the class name and line to "0".
        assertFrame(frames.get(0), "Game.Player", "Jump", "Game.Player", "0");
        assertFrame(frames.get(1), "Game.Main", "Update", "Game.Main", "0");
    }

    @Test
    public void textWithoutFrameGivesNoFrames() {
        // A message with no frame yields an empty list rather than null.
        assertTrue(UnityStackTrace.parseStackTraceString("NullReferenceException: Object reference not set").isEmpty());
    }
}
