package presentation;

import abstraction.AvailableServices;
import abstraction.CartesianProduct;
import abstraction.Service;
import abstraction.WrongFileException;

import control.Community;
import control.Orchestrator;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.jgraph.JGraph;

import presentation.graph.GraphFactory;

/**
 * The main window: menus to load the target and the available services, to compute the
 * Cartesian product and the orchestrator, and a tab for each graph and for the execution.
 */
public class OrchestratorFrame extends JFrame {

	private static final long serialVersionUID = 6380410145253711208L;

	// The services loaded by the user
	private Service target = null;
	private AvailableServices availableServices = new AvailableServices();

	// Swing components of the frame
	private JTabbedPane tabbedPane = null;
	private ExecuteOrchestratorPanel executePanel = null;
	private JFileChooser fileChooser = null;

	// Tabs of the graphs; serviceTabs follows the order of availableServices
	private Component targetTab = null;
	private Component productTab = null;
	private Component generatorTab = null;
	private ArrayList<Component> serviceTabs = new ArrayList<Component>();

	/**
	 * Creates the main window and shows it
	 */
	public OrchestratorFrame() {
		super("Service composition");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1000, 750);

		executePanel = new ExecuteOrchestratorPanel(this);
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Execute orchestrator", executePanel);
		setContentPane(tabbedPane);
		setJMenuBar(createMenuBar());
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * This method creates the menus of the frame
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		JMenu fileMenu = new JMenu("Services");
		fileMenu.add(createItem("Load target...", new Runnable() {
			public void run() {
				File file = chooseFile();
				if (file != null) {
					loadTarget(file);
				}
			}
		}));
		fileMenu.add(createItem("Add available service...", new Runnable() {
			public void run() {
				File file = chooseFile();
				if (file != null) {
					addAvailableService(file);
				}
			}
		}));
		fileMenu.add(createItem("Remove selected available service", new Runnable() {
			public void run() {
				removeSelectedService();
			}
		}));
		fileMenu.add(createItem("Remove all available services", new Runnable() {
			public void run() {
				removeAllServices();
			}
		}));
		menuBar.add(fileMenu);

		JMenu layoutMenu = new JMenu("Layout");
		for (final String layout : GraphFactory.layouts) {
			layoutMenu.add(createItem(layout, new Runnable() {
				public void run() {
					changeLayout(layout);
				}
			}));
		}
		menuBar.add(layoutMenu);

		JMenu composeMenu = new JMenu("Composition");
		composeMenu.add(createItem("Cartesian product", new Runnable() {
			public void run() {
				computeProduct();
			}
		}));
		composeMenu.add(createItem("Compute orchestrator", new Runnable() {
			public void run() {
				computeOrchestrator();
			}
		}));
		menuBar.add(composeMenu);

		return menuBar;
	}

	/**
	 * Helper method to create a menu item
	 * @param text the text of the item
	 * @param job what the item does
	 * @return the new item
	 */
	private JMenuItem createItem(String text, final Runnable job) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				job.run();
			}
		});
		return item;
	}

	/**
	 * Asks the user for a service file
	 * @return the chosen file, null if none
	 */
	private File chooseFile() {
		if (fileChooser == null) {
			fileChooser = new JFileChooser(new File(System.getProperty("user.dir")));
		}
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			return fileChooser.getSelectedFile();
		}
		return null;
	}

	/**
	 * Reads a service from a file. The name of the service is the name of the file without its
	 * extension; the text is the lines of the file joined, blanks around each line removed
	 * @param file the file to read
	 * @return the service
	 * @throws IOException if the file cannot be read
	 * @throws WrongFileException if the text is not a service description
	 */
	static Service readService(File file) throws IOException, WrongFileException {
		StringBuilder text = new StringBuilder();
		for (String line : Files.readAllLines(file.toPath())) {
			text.append(line.trim());
		}
		String name = file.getName();
		if (name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		String body = text.toString();
		// An empty file gives a service with its name only
		if (body.length() == 0) {
			return new Service(name + "?");
		}
		int initial = body.indexOf("initial:");
		if (initial < 0) {
			throw new WrongFileException("Missing initial state (initial:)");
		}
		if (body.indexOf("final:") < initial) {
			throw new WrongFileException("Missing final states (final:) after the initial state");
		}
		// A label such as "transaction:", then transitions present-action-next;
		if (!body.substring(0, initial).matches("[^:]*:([^-;:]+-[^-;:]+-[^-;:]+;)*")) {
			throw new WrongFileException("Malformed transition: each one must be present-action-next;");
		}
		Service service = new Service(name + "?" + body);
		if (service.getInitialState() == null) {
			throw new WrongFileException("The initial state is not a state of the service");
		}
		return service;
	}

	/**
	 * Reads a service file, showing a message when it cannot be read
	 * @param file the file to read
	 * @return the service, null if the file cannot be read
	 */
	private Service readServiceOrWarn(File file) {
		try {
			return readService(file);
		} catch (WrongFileException e) {
			showMessage("Wrong service file " + file.getName() + ": " + e.getMessage());
		} catch (IOException e) {
			showMessage("Cannot read " + file.getName() + ": " + e);
		}
		return null;
	}

	/**
	 * Loads the target service and shows its graph
	 * @param file the file of the target service
	 */
	void loadTarget(File file) {
		Service service = readServiceOrWarn(file);
		if (service == null) {
			return;
		}
		// The orchestrator follows only the first target successor
		if (!service.isDeterministic()) {
			showMessage("The target service " + service.getName() + " is not deterministic");
			return;
		}
		target = service;
		targetTab = putGraphTab(targetTab, "Target", target);
	}

	/**
	 * Adds an available service to the community and shows its graph
	 * @param file the file of the service
	 */
	void addAvailableService(File file) {
		Service service = readServiceOrWarn(file);
		if (service == null) {
			return;
		}
		if (!availableServices.addService(service)) {
			showMessage("The service " + service.getName() + " has no states or no final states");
			return;
		}
		serviceTabs.add(putGraphTab(null, service.getName(), service));
	}

	/**
	 * Removes the available service whose tab is selected
	 */
	void removeSelectedService() {
		int index = serviceTabs.indexOf(tabbedPane.getSelectedComponent());
		if (index < 0) {
			showMessage("Select the tab of an available service");
			return;
		}
		availableServices.deleteService(index);
		tabbedPane.remove(serviceTabs.remove(index));
	}

	/**
	 * Removes all the available services
	 */
	void removeAllServices() {
		availableServices.deleteAllCommunity(availableServices);
		for (Component tab : serviceTabs) {
			tabbedPane.remove(tab);
		}
		serviceTabs.clear();
	}

	/**
	 * Changes the layout of the graph of the selected tab
	 * @param layout one of GraphFactory.layouts
	 */
	void changeLayout(String layout) {
		Component tab = tabbedPane.getSelectedComponent();
		if (tab instanceof JScrollPane && ((JScrollPane) tab).getViewport().getView() instanceof JGraph) {
			GraphFactory.changeRepresentation((JGraph) ((JScrollPane) tab).getViewport().getView(), layout);
		} else {
			showMessage("Select the tab of a graph");
		}
	}

	/**
	 * Computes the Cartesian product of the available services and shows its graph
	 */
	void computeProduct() {
		Service product = CartesianProduct.executeProduct(availableServices);
		if (product == null) {
			showMessage("Add an available service first");
			return;
		}
		productTab = putGraphTab(productTab, "Cartesian product", product);
	}

	/**
	 * Computes the composition of the target by the available services: when it exists the
	 * orchestrator generator is shown and the orchestrator can be executed
	 */
	void computeOrchestrator() {
		if (target == null) {
			showMessage("Load a target service first");
			return;
		}
		if (availableServices.sizeCommunity() == 0) {
			showMessage("Add an available service first");
			return;
		}
		// A clone, so later adds and removes do not change the computed community
		Community community = new Community((AvailableServices) availableServices.clone());
		Orchestrator orchestrator = new Orchestrator(community, target);
		if (orchestrator.generateOrchestrator() && orchestrator.checkComposition()) {
			generatorTab = putGraphTab(generatorTab, "Orchestrator generator", orchestrator.createOrchestratorGenerator());
			executePanel.initExecuteOrchestratorPanel(target, community, orchestrator);
			tabbedPane.setSelectedComponent(executePanel);
		} else {
			showMessage("The community cannot realise the target " + target.getName());
		}
	}

	/**
	 * Shows the graph of a service in a tab, in place of an older tab
	 * @param old the tab to replace, null for a new tab
	 * @param title the title of the tab
	 * @param service the service to draw
	 * @return the new tab
	 */
	private Component putGraphTab(Component old, String title, Service service) {
		if (old != null) {
			tabbedPane.remove(old);
		}
		JScrollPane tab = new JScrollPane(new GraphFactory(service).getGraph());
		tabbedPane.addTab(title, tab);
		tabbedPane.setSelectedComponent(tab);
		return tab;
	}

	/**
	 * Shows a message to the user
	 * @param message the message
	 */
	private void showMessage(String message) {
		JOptionPane.showMessageDialog(this, message, "Warning", JOptionPane.WARNING_MESSAGE);
	}

}
