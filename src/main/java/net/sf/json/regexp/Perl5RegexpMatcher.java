/*
 * Implements RegexpMatcher with the Jakarta ORO Perl5 engine. Each expression is compiled once in
 * read-only form. Each call creates its own Perl5Matcher, so no match state carries over between
 * calls.
 */
package net.sf.json.regexp;

import org.apache.commons.lang.exception.NestableRuntimeException;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Wrapper class for a regexp matcher implementation.
 */
public class Perl5RegexpMatcher implements RegexpMatcher{
    
    /**
     * A single compiler instance, shared by every matcher of this class, compiles all expressions.
     */
    private final static Perl5Compiler compiler = new Perl5Compiler();
    
    private Pattern pattern;
    
    public Perl5RegexpMatcher(String regexp){
        try {
            pattern = compiler.compile( regexp, Perl5Compiler.READ_ONLY_MASK );
        } catch (MalformedPatternException e) {
            // A malformed expression becomes an unchecked exception wrapping the original, so
            // callers need no checked handling.
            throw new NestableRuntimeException( e );
        }
    }
    
    @Override
    public String getGroupIfMatches( String input, int groupNumber ){
        PatternMatcher matcher = new Perl5Matcher();
        if( ! matcher.matches( input, pattern ) )
             return "";
        
        // getMatch reports the last successful matches call on this same matcher.
        return matcher.getMatch().group( groupNumber );
    }
    
    @Override
    public boolean matches(String input){
        return (new Perl5Matcher()).matches( input, pattern );
    }
}
