package com.meltevia.util;

import java.io.OutputStream;

/**
 * Runs commands in the phone's root shell.
 */
public class ShellUnit {
	public final SH su = new SH("su");

	/**
	 * Whether a root shell answers as root.
	 */
	public boolean canSU(boolean force) {
		CommandResult r = su.runWaitFor("id");
		return r.success() && r.stdout != null && r.stdout.contains("uid=0");
	}

	public static class SH {
		private final String shell;

		public SH(String shell) {
			this.shell = shell;
		}

		/**
		 * Runs one command in a new shell and waits for its end; a shell that can't start gives a
		 * failed result with the reason as stderr.
		 */
		public CommandResult runWaitFor(String command) {
			try {
				Process process = Runtime.getRuntime().exec(shell);
				OutputStream stdin = process.getOutputStream();
				stdin.write((command + "\nexit\n").getBytes("UTF-8"));
				stdin.close();
				String stdout = IOUtil.InputStream2String(process.getInputStream());
				String stderr = IOUtil.InputStream2String(process.getErrorStream());
				return new CommandResult(process.waitFor(), stdout, stderr);
			} catch (Exception e) {
				return new CommandResult(-1, null, e.toString());
			}
		}
	}

	public static class CommandResult {
		public final int exit_value;
		public final String stdout;
		public final String stderr;

		CommandResult(int exit_value, String stdout, String stderr) {
			this.exit_value = exit_value;
			this.stdout = stdout;
			this.stderr = stderr;
		}

		public boolean success() {
			return exit_value == 0;
		}
	}
}
