package com.lordara.ssonapps.android.command;

/** Makes the command of the class that ssonapps.properties names for an API. */
public class CommandFactory {

	public static CommandFactory instance = null;

	public static CommandFactory getInstance() {
		if (instance == null) {
			instance = new CommandFactory();
		}
		return instance;
	}

	public ICommand createCommand(String className) throws Exception {
		return (ICommand) Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
