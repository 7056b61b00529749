package app.config.defaults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.internal.IoConfig;

import java.util.concurrent.Executor;

public final class IoConfigDefaults
{
	@Nullable
	public static Executor $default$getIoExecutor(IoConfig ioConfig, Executor valueIfMissing)
	{
		return ioConfig.retrieveOption(IoConfig.OPTION_IO_EXECUTOR, valueIfMissing);
	}

	@NonNull
	public static Executor $default$getIoExecutor(IoConfig ioConfig)
	{
		return ioConfig.retrieveOption(IoConfig.OPTION_IO_EXECUTOR);
	}

}
