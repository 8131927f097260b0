package presentation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs a job on the event thread and answers each modal dialog it opens from
 * another thread, since a modal dialog blocks the thread that opens it.
 */
class Dialogs {

	interface Answer {
		void answer(JDialog dialog);
	}

	/**
	 * Runs the job on the event thread; each dialog that shows meanwhile is handed to answer on
	 * the event thread, which must close it.
	 */
	static void run(Runnable job, final Answer answer) throws Exception {
		final List<Window> handled = new ArrayList<Window>();
		final AtomicBoolean done = new AtomicBoolean(false);
		Thread watcher = new Thread() {
			public void run() {
				while (!done.get()) {
					for (final Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && !handled.contains(w)) {
							handled.add(w);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									answer.answer((JDialog) w);
								}
							});
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		watcher.setDaemon(true);
		watcher.start();
		try {
			SwingUtilities.invokeAndWait(job);
		} finally {
			done.set(true);
			watcher.join();
		}
	}

	/**
	 * Runs the job on the event thread and closes the message dialogs it opens
	 * @return the messages shown, one a line
	 */
	static String messages(Runnable job) throws Exception {
		final StringBuilder messages = new StringBuilder();
		run(job, new Answer() {
			public void answer(JDialog dialog) {
				JOptionPane pane = find(dialog, JOptionPane.class).get(0);
				messages.append(pane.getMessage()).append('\n');
				dialog.dispose();
			}
		});
		return messages.toString();
	}

	/**
	 * The components of a type inside a container, in the order they were added
	 */
	static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

}
