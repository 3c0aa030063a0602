// Stand-in for the installer runtime: what the installer build hands to a product bean's build.
package com.installshield.product;

import com.installshield.archive.ArchiveBuilderSupport;

import java.io.PrintStream;

public class ProductBuilderSupport extends ArchiveBuilderSupport {
    public ProductBuilderSupport(PrintStream out) {
        super(out);
    }
}
