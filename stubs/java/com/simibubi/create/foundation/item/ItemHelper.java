// Stand-in for Create's ItemHelper: item utilities (the extraction count modes of funnels and filters).
package com.simibubi.create.foundation.item;

public class ItemHelper {
    public enum ExtractionCountMode {
        EXACTLY, UPTO
    }
}
