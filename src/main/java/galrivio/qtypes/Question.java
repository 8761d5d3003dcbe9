package galrivio.qtypes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import galrivio.control.QuestionChangeEvent;
import galrivio.control.QuestionChangeListener;

import org.w3c.dom.Element;

/**
 * Common part of all questions: name, id, dates and change listeners. The type-specific data is
 * kept by the subclasses, which also write and read it as XML.
 */
public abstract class Question implements Serializable, Cloneable {

  /** Holds Swing panels, so it is not serialized; it is found again by its id after reading. */
  private transient QuestionType type;
  /**
   * Copied from the type at construction. readObject uses it to find the type again.
   */
  private String typeId;
  /**
   * -1 until setId is called.
   */
  private int id = -1;
  private String name = "";
  private Date createDate = new Date();
  /**
   * Starts as the same Date as createDate. This class only ever replaces dates and never changes
   * one in place, so setting one never changes the other.
   */
  private Date modifyDate = createDate;
  private boolean modifiable = true;
  /**
   * Not serialized. readObject and clone each give the object a fresh empty list.
   */
  private transient List changeListeners = new ArrayList();

  protected Question(QuestionType type) {
    this.type = type;
    this.typeId = type.getId();
  }

  public QuestionType getType() { return type; }

  public int getId() { return id; }

  public void setId(int id) { this.id = id; }

  public String getName() { return name; }

  public void setName(String name) {
    // Throws IllegalStateException on an unmodifiable question before anything changes.
    checkModifiable();
    this.name = name;
    fireChange(false);
  }

  public String getCreateDate() {
    return DateFormat.getDateTimeInstance().format(createDate);
  }

  public String getModifyDate() {
    return DateFormat.getDateTimeInstance().format(modifyDate);
  }

  /** Called by the subclasses after their own data changed. */
  protected void dataChanged() {
    // Marks the change as type-specific for listeners, unlike setName.
    checkModifiable();
    fireChange(true);
  }

  /**
   * One-way: no method makes the question modifiable again.
   */
  public void makeUnmodifiable() { modifiable = false; }

  public boolean isModifiable() { return modifiable; }

  private void checkModifiable() {
    if (!modifiable) {
      throw new IllegalStateException("Question '" + name + "' cannot be modified.");
    }
  }

  private void fireChange(boolean typeSpecific) {
    // The date is updated before the listeners run, so they see the new value.
    modifyDate = new Date();
    QuestionChangeEvent evt = new QuestionChangeEvent(this, typeSpecific);
    // Iterates a copy, so a listener may add or remove listeners while being notified.
    for (Iterator i = new ArrayList(changeListeners).iterator(); i.hasNext();) {
      ((QuestionChangeListener) i.next()).questionChanged(evt);
    }
  }

  public void addChangeListener(QuestionChangeListener l) {
    // Adding the same listener twice keeps one entry, compared by equals.
    if (!changeListeners.contains(l)) {
      changeListeners.add(l);
    }
  }

  public void removeChangeListener(QuestionChangeListener l) {
    changeListeners.remove(l);
  }

  /** The copy has no listeners of its own. */
  public Object clone() {
    try {
      // A shallow copy: type, dates and subclass fields are shared with the original. Only the
      // listener list is new.
      Question q = (Question) super.clone();
      q.changeListeners = new ArrayList();
      return q;
    }
    catch (CloneNotSupportedException e) {
      // Cannot happen, since Question implements Cloneable.
      throw new InternalError(e.toString());
    }
  }

  /** A copy that can be sent to the clients: without what gives the answer away. */
  public abstract Question cloneWithoutSolution();

  /**
   * Times are written as milliseconds since 1970. id and modifiable are not written.
   */
  public void exportTo(Element elm) throws Exception {
    elm.setAttribute("name", name);
    elm.setAttribute("created", String.valueOf(createDate.getTime()));
    elm.setAttribute("modified", String.valueOf(modifyDate.getTime()));
    exportTypeDataTo(elm);
  }

  public void importFrom(Element elm) throws Exception {
    // No modifiable check and no change event. A missing name attribute gives an empty name,
    // missing dates keep their current values, and a non-numeric date throws
    // NumberFormatException.
    name = elm.getAttribute("name");
    if (elm.hasAttribute("created")) {
      createDate = new Date(Long.parseLong(elm.getAttribute("created")));
    }
    if (elm.hasAttribute("modified")) {
      modifyDate = new Date(Long.parseLong(elm.getAttribute("modified")));
    }
    importTypeDataFrom(elm);
  }

  protected abstract void exportTypeDataTo(Element elm) throws Exception;

  protected abstract void importTypeDataFrom(Element elm) throws Exception;

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    // Restores the serialized fields. The transient listener list and type are rebuilt below.
    in.defaultReadObject();
    changeListeners = new ArrayList();
    type = QuestionTypeFactory.getType(typeId);
  }
}
