package com.pelrilor.cube.framework.ref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectReferenceTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void referencesHandBackWhatWasSet()
	{
		Object value = Arrays.asList("a");
		IObjectReference strong = new ObjectReference(), weak = new WeakObjectReference();
		assertNull(weak.get());
		strong.set(value);
		weak.set(value);
		assertSame(value, strong.get());
		assertSame(value, weak.get());
	}

	@Test
	public void fileObjectReferenceReadsItsFileBack()
	{
		String file = new File(folder.getRoot(), "value.bin").getPath();
		new FileObjectReference(file).set(Arrays.asList("a", Integer.valueOf(3)));
		assertEquals(Arrays.asList("a", Integer.valueOf(3)), new FileObjectReference(file).get());
		assertNull(new FileObjectReference(new File(folder.getRoot(), "none.bin").getPath()).get());
	}
}
