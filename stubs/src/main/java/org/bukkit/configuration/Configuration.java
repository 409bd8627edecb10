// Stand-in for the Bukkit API's Configuration: what a configuration serving as another's defaults is asked.
package org.bukkit.configuration;

import java.util.Set;

public interface Configuration {
    Object get(String path);

    Set<String> getKeys(boolean deep);
}
