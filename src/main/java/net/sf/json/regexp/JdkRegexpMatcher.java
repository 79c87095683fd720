/*
 * Adapts java.util.regex to RegexpMatcher by compiling the expression once and creating a fresh
 * Matcher per call, with each call requiring the whole input to match.
 */
package net.sf.json.regexp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdkRegexpMatcher implements RegexpMatcher {

	private final Pattern pattern;

	public JdkRegexpMatcher(String regexp) {
		pattern = Pattern.compile(regexp);
	}

	@Override
	public String getGroupIfMatches(String input, int group) {
		Matcher matcher = pattern.matcher(input);
		// An empty string means no match, so it cannot be told apart from a group that matched
		// empty text.
		if(!matcher.matches()) return "";
		return matcher.group(group);
	}

	@Override
	public boolean matches(String input) {
		return pattern.matcher(input).matches();
	}

}
