/*
 * Stand-in for the vendor framework's vivo.app.configuration.StringList: one named list of strings
 * from a configuration file (see ConfigurationManager).
 */
package vivo.app.configuration;

import java.util.ArrayList;
import java.util.List;

public class StringList {
    private final String name;
    private final List<String> values;

    public StringList(String name, List<String> values) {
        this.name = name;
        this.values = values;
    }

    /** A copy, so callers may change it. */
    public List<String> getValues() {
        return new ArrayList<>(values);
    }

    @Override
    public String toString() {
        return name + values;
    }
}
