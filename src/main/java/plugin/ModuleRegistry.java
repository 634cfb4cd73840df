/*
 * Lists the modules, interceptors, services, configuration listeners and exporting modules that a
 * plugin contributes for a Context. Each default returns an immutable empty list, so an
 * implementation overrides only the kinds it provides, and callers must not add to the defaults.
 */
package plugin;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import host.ActivityHolder;
import host.CallInvokerHolder;

public interface ModuleRegistry
{
	default List<? extends NamedItem> getModules(Context context)
	{
		return Collections.emptyList();
	}


	default List<? extends CallInvokerHolder> getInterceptors(Context context)
	{
		return Collections.emptyList();
	}


	default List<? extends ActivityHolder> getServices(Context context)
	{
		return Collections.emptyList();
	}


	default List<? extends ConfigurationListener> getListeners(Context context)
	{
		return Collections.emptyList();
	}


	default List<? extends ExportingModule> getExportingModules(Context context)
	{
		return Collections.emptyList();
	}
}
