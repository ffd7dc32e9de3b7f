package gui;

import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;

import conversor.BPConversor;

import exceptions.InvalidORBlockException;
import exceptions.ModelSemanticalErrorException;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

import parser.simpledot.ParseException;

import structures.bpmn.BPModel;
import structures.san.SAN;

/**
 * The application's main frame. Its tabs show the business process model, drawn with
 * the BPMN shapes, and the SAN models converted from it, one inner tab per automaton.
 */
public class BP2SANView extends FrameView {

	private BPModel model;
	private ArrayList<SAN> sanModels;
	private JTabbedPane tabbedPane;
	private JFileChooser fileChooser;
	private JDialog aboutBox;

	public BP2SANView(SingleFrameApplication app) {
		super(app);

		// Menu texts and action texts are looked up in the resources of this class.
		ResourceMap resourceMap = getResourceMap();
		ActionMap actionMap = app.getContext().getActionMap(BP2SANView.class, this);

		JMenu fileMenu = new JMenu(resourceMap.getString("fileMenu.text"));
		fileMenu.add(actionMap.get("openModel"));
		fileMenu.add(actionMap.get("loadResources"));
		fileMenu.add(actionMap.get("loadRequirements"));
		fileMenu.addSeparator();
		fileMenu.add(actionMap.get("convertToSAN"));
		fileMenu.add(actionMap.get("saveSANModels"));
		fileMenu.addSeparator();
		// The application's own quit action, found through the parent action map.
		fileMenu.add(actionMap.get("quit"));

		JMenu helpMenu = new JMenu(resourceMap.getString("helpMenu.text"));
		helpMenu.add(actionMap.get("showAboutBox"));

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(helpMenu);

		tabbedPane = new JTabbedPane();
		tabbedPane.setPreferredSize(new Dimension(900, 600));
		fileChooser = new JFileChooser(System.getProperty("user.dir"));

		setComponent(tabbedPane);
		setMenuBar(menuBar);
	}

	@Action
	public void openModel() {
		String path = chooseFile(false);
		if (path == null)
			return;

		try {
			model = BPModel.loadFromDOTFile(path);
		} catch (ModelSemanticalErrorException | ParseException | IOException e) {
			showError(e);
			return;
		}
		sanModels = null;

		BPModel2JGraph converter = new BPModel2JGraph();
		mxGraph graph = converter.convert(model);
		// The layout manager keeps the compact tree layout while the graph is edited.
		new BPModel2JGraph.CompactTreeLayoutManager(converter, graph);

		tabbedPane.removeAll();
		tabbedPane.addTab(new File(path).getName(), new mxGraphComponent(graph));
	}

	@Action
	public void loadResources() {
		String path = chooseModelDeclarationFile();
		if (path == null)
			return;

		try {
			model.addResourcesDeclaration(path);
		} catch (ModelSemanticalErrorException | parser.resources.ParseException | IOException e) {
			showError(e);
			return;
		}
		showMessage(getResourceMap().getString("resourcesLoaded.message", model.getResources().size()));
	}

	@Action
	public void loadRequirements() {
		String path = chooseModelDeclarationFile();
		if (path == null)
			return;

		try {
			model.addResourceRequirementsDeclaration(path);
		} catch (ModelSemanticalErrorException | parser.requirements.ParseException | IOException e) {
			showError(e);
			return;
		}
		showMessage(getResourceMap().getString("requirementsLoaded.message", model.getActivityRequirements().size()));
	}

	@Action
	public void convertToSAN() {
		if (!hasModel())
			return;

		// The dialog starts with the values of BPDecomposer.conversorTest.
		ResourceMap resourceMap = getResourceMap();
		JTextField syncRateField = new JTextField("10");
		JTextField splitRateField = new JTextField("20");
		JTextField instancesField = new JTextField("1");
		JCheckBox resourceAutomataBox = new JCheckBox(resourceMap.getString("resourceAutomata.text"));

		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		panel.add(new JLabel(resourceMap.getString("syncRate.text")));
		panel.add(syncRateField);
		panel.add(new JLabel(resourceMap.getString("splitRate.text")));
		panel.add(splitRateField);
		panel.add(new JLabel(resourceMap.getString("instances.text")));
		panel.add(instancesField);
		panel.add(resourceAutomataBox);

		if (JOptionPane.showConfirmDialog(getFrame(), panel, resourceMap.getString("convertToSAN.Action.text"),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;

		try {
			double syncRate = Double.parseDouble(syncRateField.getText().trim());
			double splitRate = Double.parseDouble(splitRateField.getText().trim());
			int instances = Integer.parseInt(instancesField.getText().trim());

			BPConversor conversor = new BPConversor(model);
			if (model.getResources().isEmpty())
				sanModels = conversor.convertBPtoSAN(syncRate, splitRate, instances);
			else
				sanModels = conversor.convertBPtoSANWithResources(resourceAutomataBox.isSelected(), syncRate, splitRate, instances);
		} catch (NumberFormatException | InvalidORBlockException e) {
			showError(e);
			return;
		}

		// The model's tab stays first; the tabs of an earlier conversion are replaced.
		while (tabbedPane.getTabCount() > 1)
			tabbedPane.removeTabAt(1);

		for (int i = 0; i < sanModels.size(); i++) {
			SAN san = sanModels.get(i);
			BPModel2JGraph converter = new BPModel2JGraph();
			ArrayList<mxGraph> graphs = converter.convert(san);
			JTabbedPane automataPane = new JTabbedPane();

			// convert draws the automata first, then the resource automata.
			for (int j = 0; j < graphs.size(); j++) {
				int resourceIndex = j - san.getAutomata().size();
				String name = resourceIndex < 0 ? san.getAutomata().get(j).getId()
						: san.getResourceAutomata().get(resourceIndex).getId();
				// The layout manager keeps the hierarchical layout while the graph is edited.
				new BPModel2JGraph.HierarchicalLayoutManager(converter, graphs.get(j));
				automataPane.addTab(name, new mxGraphComponent(graphs.get(j)));
			}
			tabbedPane.addTab(resourceMap.getString("sanModelTab.text", i), automataPane);
		}
		tabbedPane.setSelectedIndex(tabbedPane.getTabCount() > 1 ? 1 : 0);
	}

	@Action
	public void saveSANModels() {
		if (sanModels == null) {
			showMessage(getResourceMap().getString("noSANModels.message"));
			return;
		}
		String base = chooseFile(true);
		if (base == null)
			return;

		// Each model i is written as <base>__i.san and <base>__i.dot, as conversorTest names them.
		try {
			for (int i = 0; i < sanModels.size(); i++) {
				sanModels.get(i).saveAs(base + "__" + i + ".san");
				sanModels.get(i).saveAsDOTFile(base + "__" + i + ".dot");
			}
		} catch (IOException e) {
			showError(e);
			return;
		}
		showMessage(getResourceMap().getString("sanModelsSaved.message", sanModels.size()));
	}

	@Action
	public void showAboutBox() {
		if (aboutBox == null) {
			aboutBox = new BP2SANAboutBox(getFrame());
			aboutBox.setLocationRelativeTo(getFrame());
		}
		BP2SAN.getApplication().show(aboutBox);
	}

	/**
	 * @return the path of the chosen file, or null when the chooser was cancelled
	 */
	private String chooseFile(boolean save) {
		int option = save ? fileChooser.showSaveDialog(getFrame()) : fileChooser.showOpenDialog(getFrame());
		return option == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile().getPath() : null;
	}

	/**
	 * @return the path of a file that declares more of the open model, or null when no model is
	 *         open or the chooser was cancelled
	 */
	private String chooseModelDeclarationFile() {
		return hasModel() ? chooseFile(false) : null;
	}

	private boolean hasModel() {
		if (model == null)
			showMessage(getResourceMap().getString("noModel.message"));
		return model != null;
	}

	private void showMessage(String message) {
		JOptionPane.showMessageDialog(getFrame(), message);
	}

	private void showError(Exception e) {
		// Some exceptions, such as InvalidORBlockException, carry no message but their name.
		String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
		JOptionPane.showMessageDialog(getFrame(), message, getResourceMap().getString("error.title"),
				JOptionPane.ERROR_MESSAGE);
	}
}
