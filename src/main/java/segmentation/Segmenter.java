/*
 * Segments images according to the options into a live ImageData result, and closes itself when an
 * observed lifecycle reaches ON_DESTROY.
 */
package segmentation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import java.io.Closeable;

import tasks.LiveResult;
import vision.SegmentationOptions;

public interface Segmenter extends Closeable, LifecycleObserver
{
	@Override
	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void close();

	LiveResult<ImageData> segment(SegmentationOptions options);
}
