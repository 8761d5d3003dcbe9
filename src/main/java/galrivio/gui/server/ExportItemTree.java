/*
 * Holds export items in a tree with a hidden root and two fixed group nodes, one for SentQuestion
 * items and one for StudentQuestion items. setTreeData and reset replace the contents wholesale
 * and then send one structure-changed event, while addItems and removeSelectedItems go through the
 * tree model node by node so the view gets an event for each change. The getters read items back
 * in tree order, sent questions before student questions.
 */
package galrivio.gui.server;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import galrivio.model.StudentQuestion;
import galrivio.qtypes.SentQuestion;

/**
 * Tree listing the sent questions and student questions available for export.
 */
public class ExportItemTree extends JTree {

  /**
   * Hidden root (setRootVisible(false)), so the two group nodes appear as the top level.
   */
  private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();

  private DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
  private DefaultMutableTreeNode sentQuestionsNode = new DefaultMutableTreeNode("Sent questions");
  private DefaultMutableTreeNode studentQuestionsNode = new DefaultMutableTreeNode("Student questions");


  public ExportItemTree() {

    treeModel.insertNodeInto(sentQuestionsNode, rootNode, 0);
    treeModel.insertNodeInto(studentQuestionsNode, rootNode, 1);
    setModel(treeModel);
    setRootVisible(false);
    // Discontiguous selection lets any set of rows be picked for removal at once.
    getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
  }


  /**
   * Nodes are inserted straight into the groups without model events, so a single
   * nodeStructureChanged afterwards tells the view, and both groups are then expanded; neither
   * array may be null.
   */
  public void setTreeData(SentQuestion sentQuestions[], StudentQuestion studentQuestions[]) {

    reset();

    for (int i = 0; i < sentQuestions.length; i++) {
      sentQuestionsNode.insert(new DefaultMutableTreeNode(sentQuestions[i]), i);
    }

    for (int i = 0; i < studentQuestions.length; i++) {
      studentQuestionsNode.insert(new DefaultMutableTreeNode(studentQuestions[i]), i);
    }

    treeModel.nodeStructureChanged(rootNode);
    expandPath(new TreePath(treeModel.getPathToRoot(sentQuestionsNode)));
    expandPath(new TreePath(treeModel.getPathToRoot(studentQuestionsNode)));
  }


  /**
   * Removes the selected leaf nodes from the tree and returns their user objects.
   */
  public Object[] removeSelectedItems() {

    // Nothing selected gives an empty result rather than an error.
    int rows[] = getSelectionRows();

    if (rows == null) {
      return new Object[0];
    }
    else {
      ArrayList items = new ArrayList(rows.length);
      ArrayList nodes = new ArrayList(rows.length);

      for (int i = 0; i < rows.length; i++) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) getPathForRow(rows[i]).getLastPathComponent();

        // Group nodes are skipped, so only items are returned; an empty group is a leaf too, so
        // the node's parent tells an item from a group.
        if (node.isLeaf() && node.getParent() != rootNode) {
          items.add(node.getUserObject());
          nodes.add(node);
        }
      }

      // Nodes are collected first and removed afterwards, because removing inside the first loop
      // would shift the row numbers still to be looked up.
      for (Iterator it = nodes.iterator(); it.hasNext(); ) {
        treeModel.removeNodeFromParent((MutableTreeNode) it.next());
      }

      return items.toArray();
    }
  }


  public StudentQuestion[] getStudentQuestions() {

    int count = studentQuestionsNode.getChildCount();
    StudentQuestion questions[] = new StudentQuestion[count];

    for (int i = 0; i < count; i++) {
      questions[i] = (StudentQuestion) ((DefaultMutableTreeNode) studentQuestionsNode.getChildAt(i)).getUserObject();
    }

    return questions;
  }


  public SentQuestion[] getSentQuestions() {

    int count = sentQuestionsNode.getChildCount();
    SentQuestion questions[] = new SentQuestion[count];

    for (int i = 0; i < count; i++) {
      questions[i] = (SentQuestion) ((DefaultMutableTreeNode) sentQuestionsNode.getChildAt(i)).getUserObject();
    }

    return questions;
  }


  /**
   * Sent questions come first: with 2 sent and 3 student questions the result has 5 entries, the
   * student questions at indices 2 to 4.
   */
  public Object[] getAllItems() {

    SentQuestion sentQuestions[] = getSentQuestions();
    StudentQuestion studentQuestions[] = getStudentQuestions();
    Object result[] = new Object[sentQuestions.length + studentQuestions.length];
    int ndx = 0;

    for (int i = 0; i < sentQuestions.length; i++) {
      result[ndx++] = sentQuestions[i];
    }

    for (int i = 0; i < studentQuestions.length; i++) {
      result[ndx++] = studentQuestions[i];
    }

    return result;
  }


  public Object[] removeAllItems() {

    Object items[] = getAllItems();

    reset();
    return items;
  }


  /**
   * Each item is appended at the end of its group through the model; an item of any other type
   * throws, but items earlier in the array have already been added by then.
   */
  public void addItems(Object items[]) {

    boolean sentQns = false;
    boolean studentQns = false;

    for (int i = 0; i < items.length; i++) {
      Object item = items[i];

      if (item instanceof SentQuestion) {
        treeModel.insertNodeInto(new DefaultMutableTreeNode(item), sentQuestionsNode, sentQuestionsNode.getChildCount());
        sentQns = true;
      }
      else if (item instanceof StudentQuestion) {
        treeModel.insertNodeInto(new DefaultMutableTreeNode(item), studentQuestionsNode, studentQuestionsNode.getChildCount());
        studentQns = true;
      }
      else {
        throw new IllegalArgumentException("Argument items contains illegal object: " + item);
      }
    }

    // Only groups that received at least one item are expanded.
    if (sentQns) {
      this.expandPath(new TreePath(sentQuestionsNode.getPath()));
    }

    if (studentQns) {
      this.expandPath(new TreePath(studentQuestionsNode.getPath()));
    }

  }


  /**
   * Children are removed without model events, so nodeStructureChanged tells the view; the two
   * group nodes themselves stay.
   */
  public void reset() {

    sentQuestionsNode.removeAllChildren();
    studentQuestionsNode.removeAllChildren();
    treeModel.nodeStructureChanged(rootNode);
  }
}
