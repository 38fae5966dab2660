// Stand-in for Crosswalk's XWalkJavascriptResult: the answer to a JavaScript dialog (the stand-in runs no JavaScript).
package org.xwalk.core;

public interface XWalkJavascriptResult {
}
