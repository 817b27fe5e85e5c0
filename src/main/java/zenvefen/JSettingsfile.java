package zenvefen;

import bibliothek.gui.dock.common.MultipleCDockableFactory;
import bibliothek.gui.dock.common.MultipleCDockableLayout;
import bibliothek.util.xml.XElement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Factory der Ansichten (JView); speichert und liest den Ansichtsmodus
 */
public class JSettingsfile implements MultipleCDockableFactory<JView, JSettingsfile.Layout> {

    public static class Layout implements MultipleCDockableLayout {

        int viewmode = 0;

        public void writeStream(DataOutputStream out) throws IOException {
            out.writeInt(viewmode);
        }

        public void readStream(DataInputStream in) throws IOException {
            viewmode = in.readInt();
        }

        public void writeXML(XElement element) {
            element.addInt("viewmode", viewmode);
        }

        public void readXML(XElement element) {
            viewmode = element.getInt("viewmode");
        }
    }

    public Layout create() {
        return new Layout();
    }

    public JView read(Layout layout) {
        return new JView(this, layout.viewmode);
    }

    public Layout write(JView dockable) {
        Layout layout = new Layout();
        layout.viewmode = dockable.viewmode;
        return layout;
    }

    public boolean match(JView dockable, Layout layout) {
        return dockable.viewmode == layout.viewmode;
    }
}
