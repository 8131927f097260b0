/*
 * Drives the orchestrator window through its own menus, tabs, tables and buttons, and checks the
 * graphs, labels and messages it produces. Each test gets a fresh frame built on the event thread
 * and small service files in a temporary folder. Helpers wrap frame actions as Runnables handed to
 * Dialogs.messages, so a test checks both the effect and the text of any message shown, with an
 * empty string when none. Components are looked up by tab title, tooltip or button text, so the
 * tests depend on those strings. Execution tests keep the order the frame needs: load the target,
 * add services, compute the orchestrator, then act on the execute panel.
 */
package presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import presentation.graph.FinalStateVertexView;
import presentation.graph.StateVertexView;

public class OrchestratorFrameTest {

	/**
	 * TemporaryFolder gives each test a fresh directory that is deleted afterwards, so service
	 * files written by one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private OrchestratorFrame frame;
	private File target, s1, s2;

	@Before
	public void setUp() throws Exception {
		// invokeAndWait builds the frame on the event thread and returns only once it exists, so
		// no test can touch a half-built frame; tearDown disposes it the same way.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame = new OrchestratorFrame();
			}
		});
		// written as a user would: over several lines, with blanks around them
		target = file("target.txt", "transaction:p0-a-p1;p1-b-p2;p2-c-p0;", "  initial:p0;", "final:p0.  ");
		// s1 does a then c and s2 loops on b, so together they can follow the target's a-b-c
		// cycle; the .svc extension of s2 does not show in its tab title.
		s1 = file("s1.txt", "transaction:q0-a-q1;q1-c-q0;initial:q0;final:q0.");
		s2 = file("s2.svc", "transaction:r0-b-r0;initial:r0;final:r0.");
	}

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
	}

	private File file(String name, String... lines) throws Exception {
		File f = new File(folder.getRoot(), name);
		// Files.write puts each argument on its own line, so a call with no lines, as for
		// empty.txt, writes an empty file.
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	/** Runs the job on the event thread and returns the messages it showed */
	private String run(Runnable job) throws Exception {
		return Dialogs.messages(job);
	}

	private Runnable load(final File file) {
		return new Runnable() {
			public void run() {
				frame.loadTarget(file);
			}
		};
	}

	private Runnable add(final File file) {
		return new Runnable() {
			public void run() {
				frame.addAvailableService(file);
			}
		};
	}

	/**
	 * Walks every menu of the bar and clicks the first item whose text matches exactly; getItem
	 * gives null for separators, hence the null check, and an unknown text fails instead of
	 * silently doing nothing.
	 */
	private Runnable menu(final String text) {
		return new Runnable() {
			public void run() {
				for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
					JMenu menu = frame.getJMenuBar().getMenu(m);
					for (int i = 0; i < menu.getItemCount(); i++) {
						JMenuItem item = menu.getItem(i);
						if (item != null && item.getText().equals(text)) {
							item.doClick();
							return;
						}
					}
				}
				throw new AssertionError("no menu item " + text);
			}
		};
	}

	private JTabbedPane tabs() {
		// The frame's content pane is itself the tab pane; this cast fails if the frame is laid
		// out differently.
		return (JTabbedPane) frame.getContentPane();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs().getTabCount(); i++) {
			titles.add(tabs().getTitleAt(i));
		}
		return titles;
	}

	private JGraph graph(String title) {
		// indexOfTab gives -1 for an unknown title, which makes getComponentAt throw; each graph
		// tab is taken to be a scroll pane whose first JGraph is the graph.
		Component tab = tabs().getComponentAt(tabs().indexOfTab(title));
		return Dialogs.find((JScrollPane) tab, JGraph.class).get(0);
	}

	private Set<String> states(JGraph graph) {
		Set<String> states = new HashSet<String>();
		// The flags of getCells select groups, vertices, ports and edges in that order, so only
		// vertices are returned, and each state name is the cell's toString.
		for (Object cell : graph.getGraphLayoutCache().getCells(false, true, false, false)) {
			states.add(cell.toString());
		}
		return states;
	}

	private CellView view(JGraph graph, String state) {
		for (Object cell : graph.getGraphLayoutCache().getCells(false, true, false, false)) {
			if (cell.toString().equals(state)) {
				// With create set to false, getMapping returns the view the cache already holds
				// for the cell; its class tells final states from the rest.
				return graph.getGraphLayoutCache().getMapping(cell, false);
			}
		}
		throw new AssertionError("no state " + state);
	}

	private Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	/**
	 * Builds the standard example in the order the frame requires, each step showing no message.
	 */
	private void composeExample() throws Exception {
		assertEquals("", run(load(target)));
		assertEquals("", run(add(s1)));
		assertEquals("", run(add(s2)));
		assertEquals("", run(menu("Compute orchestrator")));
	}

	// The execute panel, reached through its own components

	private ExecuteOrchestratorPanel panel() {
		return Dialogs.find(frame.getContentPane(), ExecuteOrchestratorPanel.class).get(0);
	}

	private JTable table(String tip) {
		for (JTable table : Dialogs.find(panel(), JTable.class)) {
			if (tip.equals(table.getToolTipText())) {
				return table;
			}
		}
		throw new AssertionError(tip);
	}

	private JButton button(String text) {
		for (JButton button : Dialogs.find(panel(), JButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError(text);
	}

	private String presentState() {
		// Relies on the present target state being the second label of the panel, so a new label
		// placed before it would break this lookup.
		return Dialogs.find(panel(), JLabel.class).get(1).getText();
	}

	private List<String> column(JTable table, int column) {
		List<String> values = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			values.add(table.getValueAt(row, column).toString());
		}
		return values;
	}

	private Runnable click(final JTable table, final int row) {
		return new Runnable() {
			public void run() {
				// The row is selected before the click, so a listener reacting to the click finds
				// the chosen action; the event is a single click at (5,5), inside the table.
				table.setRowSelectionInterval(row, row);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			}
		};
	}

	private Runnable press(final JButton button) {
		return new Runnable() {
			public void run() {
				button.doClick();
			}
		};
	}

	private Color mark(String state) {
		JGraph graph = Dialogs.find(panel(), JGraph.class).get(0);
		// The panel marks the present target state through the gradient colour of its vertex view:
		// the tests expect blue there and black elsewhere.
		return GraphConstants.getGradientColor(view(graph, state).getAllAttributes());
	}

	@Test
	public void loadTargetShowsItsGraph() throws Exception {
		assertEquals("", run(load(target)));
		assertEquals("Target", tabs().getTitleAt(tabs().getSelectedIndex()));
		JGraph graph = graph("Target");
		assertEquals(set("p0", "p1", "p2"), states(graph));
		// p0 is both initial and final, so it gets the final-state view; p1 is not final.
		assertTrue(view(graph, "p0") instanceof FinalStateVertexView);
		assertTrue(view(graph, "p1") instanceof StateVertexView);
		// a second target takes the place of the first
		run(load(file("t2.txt", "transaction:x0-a-x0;initial:x0;final:x0.")));
		// The second load replaces the Target tab rather than adding one.
		assertEquals(Arrays.asList("Execute orchestrator", "Target"), titles());
		assertEquals(set("x0"), states(graph("Target")));
	}

	@Test
	public void addAvailableServiceShowsItsGraph() throws Exception {
		assertEquals("", run(add(s1)));
		assertEquals("", run(add(s2)));
		// The execute tab stays first and services follow in the order added, each titled by its
		// file name without extension.
		assertEquals(Arrays.asList("Execute orchestrator", "s1", "s2"), titles());
		assertEquals(set("q0", "q1"), states(graph("s1")));
	}

	@Test
	public void removeTheSelectedService() throws Exception {
		run(add(s1));
		run(add(s2));
		// Removal acts on the selected tab; with tab 0, the execute panel, selected it refuses
		// with a message.
		tabs().setSelectedIndex(tabs().indexOfTab("s1"));
		assertEquals("", run(menu("Remove selected available service")));
		assertEquals(Arrays.asList("Execute orchestrator", "s2"), titles());
		run(menu("Cartesian product"));
		// With s1 gone the product is built from s2 alone, so its only state is r0.
		assertEquals(set("r0"), states(graph("Cartesian product")));
		tabs().setSelectedIndex(0);
		assertEquals("Select the tab of an available service\n", run(menu("Remove selected available service")));
	}

	@Test
	public void removeAllServices() throws Exception {
		run(add(s1));
		run(add(s2));
		assertEquals("", run(menu("Remove all available services")));
		assertEquals(Arrays.asList("Execute orchestrator"), titles());
		assertEquals("Add an available service first\n", run(menu("Cartesian product")));
	}

	@Test
	public void changeTheLayoutOfTheSelectedGraph() throws Exception {
		run(load(target));
		JGraph graph = graph("Target");
		// Bounds of two vertices are recorded as text, so the Circle layout must move at least one
		// of them.
		String before = view(graph, "p2").getBounds() + " " + view(graph, "p1").getBounds();
		assertEquals("", run(menu("Circle")));
		assertTrue(!before.equals(view(graph, "p2").getBounds() + " " + view(graph, "p1").getBounds()));
		tabs().setSelectedIndex(0);
		// Layouts need a graph tab selected; the execute panel holds no such tab graph.
		assertEquals("Select the tab of a graph\n", run(menu("Organic")));
	}

	@Test
	public void cartesianProductShowsItsGraph() throws Exception {
		run(add(s1));
		// a product of one service keeps the service's own name
		assertEquals("", run(menu("Cartesian product")));
		assertEquals(set("q0", "q1"), states(graph("Cartesian product")));
		run(add(s2));
		run(menu("Cartesian product"));
		JGraph product = graph("Cartesian product");
		// Product states join the service states in the order the services were added: q0 with r0
		// gives q0r0; q0r0 is final because q0 and r0 both are.
		assertEquals(set("q0r0", "q1r0"), states(product));
		assertTrue(view(product, "q0r0") instanceof FinalStateVertexView);
		Set<String> actions = new HashSet<String>();
		for (Object edge : product.getGraphLayoutCache().getCells(false, false, false, true)) {
			actions.add(edge.toString());
		}
		// Each edge is labelled action,service: a service's transition moves only that service's
		// part of the product state.
		assertEquals(set("a,s1", "b,s2", "c,s1"), actions);
		assertEquals(Arrays.asList("Execute orchestrator", "s1", "s2", "Cartesian product"), titles());
	}

	@Test
	public void computeTheOrchestrator() throws Exception {
		composeExample();
		// Generator states join target and product states: from p0q0r0, a through s1 reaches
		// p1q1r0, b through s2 keeps r0 giving p2q1r0, and c through s1 returns to p0q0r0.
		assertEquals(set("p0q0r0", "p1q1r0", "p2q1r0"), states(graph("Orchestrator generator")));
		// Computing switches to the execute panel, which starts at the target's initial state p0,
		// where only a is possible.
		assertEquals(panel(), tabs().getSelectedComponent());
		assertEquals("Target Present State: p0", presentState());
		assertEquals(Arrays.asList("a"), column(table("Choose an action"), 0));
		assertEquals(Color.BLUE, mark("p0"));
	}

	@Test
	public void executeTheOrchestrator() throws Exception {
		composeExample();
		// the computed community is a copy: removing services later keeps the run going
		run(menu("Remove all available services"));
		JTable actions = table("Choose an action");
		JTable services = table("Choose an available service");
		JTable present = table("Current states for all available services");
		// Execute checks the choices in order: first an action, then a service.
		assertEquals("Select an action on the table\n", run(press(button("Execute Action"))));
		run(click(actions, 0));
		// From q0 only s1 can do a, so it is the only service offered.
		assertEquals(Arrays.asList("s1"), column(services, 0));
		assertEquals("Select a service on the table\n", run(press(button("Execute Action"))));
		services.setRowSelectionInterval(0, 0);
		assertEquals("", run(press(button("Execute Action"))));
		assertEquals("Target Present State: p1", presentState());
		// s1 moved from q0 to q1 while s2 stayed at r0, and the target moved from p0 to p1.
		assertEquals(Arrays.asList("q1", "r0"), column(present, 1));
		assertEquals(Color.BLUE, mark("p1"));
		assertEquals(Color.BLACK, mark("p0"));
		run(click(actions, 0));
		// From p1 the only action is b, which only s2 can do.
		assertEquals(Arrays.asList("s2"), column(services, 0));
	}

	@Test
	public void theServicesFollowTheActionChosenByKeyboard() throws Exception {
		run(load(file("t3.txt", "transaction:p0-a-p1;p0-b-p0;p1-c-p0;initial:p0;final:p0.")));
		run(add(s1));
		run(add(s2));
		run(menu("Compute orchestrator"));
		final JTable actions = table("Choose an action");
		JTable services = table("Choose an available service");
		run(click(actions, 0));
		// the arrow key moves the selection to the other action, with no click
		run(new Runnable() {
			public void run() {
				actions.setRowSelectionInterval(1, 1);
			}
		});
		// The row order of actions is not fixed, so row 1 is read to see whether it holds b; b is
		// done by s2 and leaves s1 at q0, while a moves s1 to q1.
		boolean b = actions.getValueAt(1, 0).toString().equals("b");
		assertEquals(Arrays.asList(b ? "s2" : "s1"), column(services, 0));
		services.setRowSelectionInterval(0, 0);
		assertEquals("", run(press(button("Execute Action"))));
		assertEquals(Arrays.asList(b ? "q0" : "q1", "r0"), column(table("Current states for all available services"), 1));
	}

	/** Answers the start states dialog: the target state, then each service state, or Cancel */
	private Runnable startStates(final String button, final String... states) {
		return new Runnable() {
			public void run() {
				try {
					Dialogs.run(press(button("Choose starting states")), new Dialogs.Answer() {
						public void answer(JDialog dialog) {
							// Combo boxes are matched to the given states by position: the target
							// first, then each service in the order added.
							List<JComboBox> combos = Dialogs.find(dialog, JComboBox.class);
							for (int i = 0; i < states.length; i++) {
								JComboBox combo = combos.get(i);
								for (int item = 0; item < combo.getItemCount(); item++) {
									// Items are matched by toString; a name with no match leaves
									// that combo box as it was.
									if (combo.getItemAt(item).toString().equals(states[i])) {
										combo.setSelectedIndex(item);
									}
								}
							}
							for (JButton b : Dialogs.find(dialog, JButton.class)) {
								// Every button of the dialog with the given text is clicked, which
								// is how OK or Cancel is chosen.
								if (b.getText().equals(button)) {
									b.doClick();
								}
							}
						}
					});
				} catch (Exception e) {
					// The Runnable cannot throw checked exceptions, so they are wrapped in an
					// AssertionError and fail the test.
					throw new AssertionError(e);
				}
			}
		};
	}

	@Test
	public void chooseStartingStates() throws Exception {
		// Before the orchestrator is computed, choosing starting states only shows a message.
		assertEquals("Compute the orchestrator first\n", run(press(button("Choose starting states"))));
		composeExample();
		startStates("Cancel", "p2", "q1", "r0").run();
		assertEquals("Target Present State: p0", presentState());
		startStates("OK", "p2", "q1", "r0").run();
		assertEquals("Target Present State: p2", presentState());
		assertEquals(Arrays.asList("q1", "r0"), column(table("Current states for all available services"), 1));
		// From p2 with s1 at q1 the only action is c.
		assertEquals(Arrays.asList("c"), column(table("Choose an action"), 0));
		assertEquals(Color.BLUE, mark("p2"));
		assertEquals(Color.BLACK, mark("p0"));
		// a start outside the simulation: no service may act, and nothing fails
		startStates("OK", "p0", "q1", "r0").run();
		run(click(table("Choose an action"), 0));
		// p0 with q1 and r0 is no state of the generator, so no service is offered for the action.
		assertEquals(0, table("Choose an available service").getRowCount());
	}

	@Test
	public void mistakesEndInAMessage() throws Exception {
		assertEquals("Load a target service first\n", run(menu("Compute orchestrator")));
		run(load(target));
		assertEquals("Add an available service first\n", run(menu("Compute orchestrator")));
		// An empty file yields a service with no states and is refused.
		assertEquals("The service empty has no states or no final states\n", run(add(file("empty.txt"))));
		assertEquals("Wrong service file m.txt: Malformed transition: each one must be present-action-next;\n",
				run(add(file("m.txt", "transaction:q0-a;initial:q0;final:q0."))));
		assertEquals("Wrong service file i.txt: Missing initial state (initial:)\n",
				run(add(file("i.txt", "transaction:q0-a-q0;final:q0."))));
		assertEquals("Wrong service file f.txt: Missing final states (final:) after the initial state\n",
				run(add(file("f.txt", "transaction:q0-a-q0;initial:q0;"))));
		assertEquals("Wrong service file x.txt: The initial state is not a state of the service\n",
				run(add(file("x.txt", "transaction:q0-a-q0;initial:z9;final:q0."))));
		// A folder named dir.txt cannot be read as a file; only the start of the message is
		// checked.
		assertTrue(run(add(folder.newFolder("dir.txt"))).startsWith("Cannot read dir.txt"));
		assertEquals("The target service n is not deterministic\n",
				run(load(file("n.txt", "transaction:p0-a-p1;p0-a-p0;initial:p0;final:p0."))));
		// The rejected nondeterministic target, which has a twice from p0, leaves the earlier
		// target in place.
		assertEquals(Arrays.asList("Execute orchestrator", "Target"), titles());
		run(add(s1));
		// s1 alone cannot do b, so the community cannot follow the target; the message names the
		// target after its file.
		assertEquals("The community cannot realise the target target\n", run(menu("Compute orchestrator")));
	}

}
