package com.app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** EPUB chapters to plain text, as EpubPager measures and shows them. */
public class TextCleanerTest {

    @Test
    public void dropsHeadStyleScriptAndTagsDecodesEntitiesBreaksAtBlocksAndNullIsEmpty() {
        String html = "<?xml version=\"1.0\"?>\n<html><head><title>Not shown</title><style>p { color: red }</style></head>\n"
                + "<body>\n  <h1>第一篇\n   春</h1>\n<SCRIPT type=\"text/javascript\">var x = 1 < 2;</SCRIPT>"
                + "<p class=\"a\">Tom &amp; Jerry &lt;3&gt; &quot;ok&quot; &#20013;&#x6587;</p>\n\n"
                + "<div>one<br/>two<BR>three</div><p>  </p><p>end&nbsp;here</p>\n</body></html>";
        assertEquals("第一篇 春\nTom & Jerry <3> \"ok\" 中文\none\ntwo\nthree\nend\u00A0here", TextCleaner.clean(html));
        assertEquals("", TextCleaner.clean(null));
    }
}
