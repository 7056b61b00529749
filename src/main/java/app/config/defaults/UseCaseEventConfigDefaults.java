package app.config.defaults;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.UseCase;
import androidx.camera.core.internal.UseCaseEventConfig;

public final class UseCaseEventConfigDefaults
{

	@Nullable
	public static UseCase.EventCallback $default$getUseCaseEventCallback(UseCaseEventConfig eventConfig,
		UseCase.EventCallback valueIfMissing)
	{
		return eventConfig.retrieveOption(UseCaseEventConfig.OPTION_USE_CASE_EVENT_CALLBACK, valueIfMissing);
	}

	@NonNull
	public static UseCase.EventCallback $default$getUseCaseEventCallback(UseCaseEventConfig eventConfig)
	{
		return eventConfig.retrieveOption(UseCaseEventConfig.OPTION_USE_CASE_EVENT_CALLBACK);
	}
}
