/*
 * A lifecycle module that also reports the interface classes it exports.
 */
package plugin;

import java.util.List;

public interface ExportingModule extends LifecycleModule
{
	List<? extends Class> getExportedInterfaces();
}
