/*
 * Builds a two-element list of project path and arguments, so equal pairs give equal keys.
 */
package com.hcl.products.test.it;

import java.util.ArrayList;
import java.util.List;

public class RunTestsControllerKeyFactory {

    public static Object of(String projectFilePath, String args) {
        List<String> key = new ArrayList<>(2);
        key.add(projectFilePath);
        key.add(args);
        return key;
    }

}
