/*
 * Turns a newline-separated stack trace into a list of frame maps keyed class, method, file and
 * line. The first line picks one pattern for the whole trace: the one with a trailing file:line
 * part if it matches, else the bare class.method(args) one; if neither matches, the list is empty.
 * ParseFrameString applies that pattern line by line, and lines that do not match are skipped.
 */
package com.common.android.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityStackTrace {
	private static String FrameArgsRegex = "\\s?\\(.*\\)";
	/**
	 * Class takes everything before the last dot of the token, so "Game.Player.Jump (Int32 h)"
	 * gives class Game.Player and method Jump.
	 */
	private static String FrameRegexWithoutFileInfo = "(?<class>[^\\s]+)\\.(?<method>[^\\s\\.]+)"
			+ FrameArgsRegex;
	private static String FrameRegexWithFileInfo = FrameRegexWithoutFileInfo
			+ " .*[/|\\\\](?<file>.+):(?<line>\\d+)";

	private static String MonoFilenameUnknownString = "<filename unknown>";

	public static List<Map<String, String>> parseStackTraceString(
			String stackTrace) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		String[] loglines = stackTrace.split("\n");

		Pattern pattern1 = Pattern.compile(FrameRegexWithFileInfo);
		Pattern pattern2 = Pattern.compile(FrameRegexWithoutFileInfo);
		Matcher matcher1 = pattern1.matcher(loglines[0]);
		Matcher matcher2 = pattern2.matcher(loglines[0]);
		boolean isFound1 = matcher1.find();
		boolean isFound2 = matcher2.find();

		if (loglines.length < 1) {
			return result;
		}

		String regex;

		// Because one pattern serves every line, later lines without a file:line part are dropped
		// when the first line has one.
		if (isFound1) {
			regex = FrameRegexWithFileInfo;
		} else if (isFound2) {
			regex = FrameRegexWithoutFileInfo;
		} else {
			return result;
		}

		for (String line : loglines) {
			Map<String, String> frame = ParseFrameString(regex, line);

			if (frame != null) {
				result.add(frame);
			}
		}

		return result;
	}

	private static Map<String, String> ParseFrameString(String regex,
			String line) {
		Pattern p = Pattern.compile(regex);
		Matcher matcher = p.matcher(line);
		boolean isFound = matcher.find();
		if (!isFound) {
			return null;
		}

		// groupCount is 4 or 2 depending on the pattern; the copy shifts to 0-based, so index 0 is
		// class, 1 method, 2 file and 3 line.
		String groups[] = new String[matcher.groupCount()];
		for (int i = 0; i < groups.length; ++i)
			groups[i] = matcher.group(i + 1);

		String className = null;
		String method = null;
		String file = null;
		String lineStr = null;

		for (int i = 0; i < groups.length; ++i) {
			String group = groups[i];
			if (i == 0) {
				className = group;
			} else if (i == 1) {
				method = group;
			} else if (i == 2) {
				file = group;
			} else if (i == 3) {
				lineStr = group;
			}
		}

		if (TextUtils.isEmpty(className) || TextUtils.isEmpty(method)) {
			return null;
		}

		// Frames without file info report the class name as the file and "0" as the line, so all
		// four keys are always filled.
		if (TextUtils.isEmpty(file)) {
			file = className;
		}
		if (TextUtils.isEmpty(lineStr)) {
			lineStr = "0";
		}
		if (file == MonoFilenameUnknownString) {
			file = className;
			lineStr = "0";
		}

		Map<String, String> frameMap = new HashMap<String, String>();
		frameMap.put("class", className);
		frameMap.put("method", method);
		frameMap.put("file", file);
		frameMap.put("line", lineStr);

		return frameMap;
	}
}
