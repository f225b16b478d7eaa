/*
 * Okio source wrapper that, on its first close, lowers the shared resource's reference count under
 * the pool lock and recycles it once the count hits zero and it is recyclable.
 */
package stream;

import java.io.IOException;

import okio.ForwardingSource;
import okio.Source;

public final class RefCountedSource extends ForwardingSource
{
	public final ResourcePool pool;
	public final PooledResource resource;
	public boolean closed;

	public RefCountedSource(Source source, ResourcePool pool, PooledResource resource)
	{
		super(source);
		this.pool = pool;
		this.resource = resource;
	}

	@Override
	public void close() throws IOException
	{
		super.close();

		// The flag keeps repeated closes from lowering the count again, though the delegate is
		// closed every time.
		if (!closed)
		{
			closed = true;

			synchronized (pool)
			{
				if (--resource.refCount == 0 && resource.recyclable)
					pool.recycle(resource);
			}
		}
	}
}
