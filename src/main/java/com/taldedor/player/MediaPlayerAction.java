package com.taldedor.player;

/**
 * Runs a media player action on the given service later.
 * Action 0 refreshes the widget's next/previous controls; any other action appends the sources.
 */
public final class MediaPlayerAction implements Runnable
{

	public final int action;
	public final MediaPlayerService service;

	public MediaPlayerAction(MediaPlayerService service, int action)
	{

		this.action = action;
		this.service = service;
	}

	@Override
	public void run()
	{
		switch (action)
		{
			case 0:
				if (service.widgetController != null)
				{
					// Enables the widget's next and previous controls to match the player's
					// neighbouring windows. Nothing happens when no widget is attached.
					service.widgetController.setControlsEnabled(
							service.player.hasNextWindow(), service.player.hasPreviousWindow());
				}
				break;
			// Every non-zero action appends sources.
			default:
				service.appendSources();
				break;
		}
	}
}
