// Stand-in for the SparkleMotion library's Page (not served on Maven Central): the range of pager pages an animation acts on.
package com.valvidor.sparklemotion;

public final class Page {
    final int start, end;

    private Page(int start, int end) { this.start = Math.min(start, end); this.end = Math.max(start, end); }

    public static Page pageRange(int start, int end) { return new Page(start, end); }

    public static Page singlePage(int page) { return new Page(page, page); }

    public boolean contains(int page) { return page >= start && page <= end; }
}
