/*
 * Loads a dash-indented taxonomy text into a tree of TaxNode branches and converts between numeric
 * codes such as /2/5 and name paths such as /FILESYS/open. The constructor finds the file and
 * parses it line by line, calling add for each finished branch. It then walks the first two code
 * levels through getPathlabel to fill the name-to-code maps. Lines one dash deep are also numbered
 * in file order for the flat lookups. Every lookup reads state filled by the constructor, so an
 * instance is usable once built.
 */
package alneza.multi;

import alneza.tools.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Taxonomy {
    /**
     * Fixed fan-out of every node; child indices 1 to 39 are usable because index 0 marks the end
     * of a code.
     */
    private static final int maxWidth = 40;
    private HashMap<String, String> map = new HashMap<>(); // group/call name -> code
    private HashMap<String, String> callMap = new HashMap<>(); // call name -> code
    private HashMap<String, Integer> call2flat = new HashMap<>(); // call name -> flat number
    private HashMap<Integer, String> flat2call = new HashMap<>(); // flat number -> call name
    /**
     * Number of branches passed to add, one per leaf line of the file.
     */
    private int size=0;
    private TaxNode root = new TaxNode("*");

    public static void main(String[] args) {
        int[] code = new int[20];
        Taxonomy tax = null;
        try {
            tax = new Taxonomy("Taxonomy3");
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        
        // Loads the resource named Taxonomy3, prints one lookup and the whole group/call map, then
        // exits.
        System.out.println("Code = "+tax.getCode("/FILESYS/open"));
        System.out.println("Map = "+tax.map);
        System.exit(0);
        
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < maxWidth; j++)
                for (int k = 0; k < maxWidth; k++)
                    for (int l = 0; l < maxWidth; l++) {
                        code[1] = i;
                        code[2] = j;
                        code[3] = k;
                        code[4] = l;
                        String label;
                        if ((label = tax.getPathlabel(code)) != null) {
                            System.out.print("\n" + label + " -> ");
                            for (int m=1; m < 5; m++)
                                System.out.print(" /" + code[m]);
                        }
                    }
    }

    /*
     * reads the taxonomy from a file, builds up a tree and initialises the lookup maps
     */
    public Taxonomy(String file) throws FileNotFoundException {
        // Classpath locations listed by Utils are tried first, then plain files under the
        // directory the class loader resolves for "."; the first location that opens is used.
        Reader reader = null;
        InputStream stream = null;
        
        String[] places = Utils.resourceLocationsJar();
        for (String place:places) {
            stream = Taxonomy.class.getResourceAsStream(place+file);
            if (stream != null)
            {
                reader = new InputStreamReader(stream);
                break;
            }
        }
        if (stream == null) {
            URL url = Taxonomy.class.getClassLoader().getResource(".");
            String classPath = url.getPath();
            String[] otherPlaces = Utils.resourceLocationsFiles();
            for (String place : otherPlaces) {
                try {
                    // A failed open leaves reader null, so the loop moves on to the next location.
                    reader = new FileReader(classPath + place + file);
                } catch (Exception e) {
                }
                if (reader != null) break;
            }
        }
        if (reader == null) throw new FileNotFoundException(file);
        
        // components[i] holds the name of the current branch at level i; the arrays of 20 hold
        // levels 1 to 19.
        String[] components = new String[20]; // Vergaberegeln der Aeste
        // Expressions for system calls, group- and callnames
        Pattern callnameP = Pattern.compile("/[a-z_][^/$]+");
        Pattern groupAndCallP = Pattern.compile("/[A-Z_][^/$]+/[a-z_][^/$]+");

        // code[i] counts the siblings seen so far at level i, so it is the child index of the
        // current node at that level.
        int[] code = new int[20]; // Counter for branches of tree
        int level = 0; // line level of tree
        int flatCounter = 0;

        // alle restlichen Elemente werden geloescht
        deleteSuffix(code, components, level);
        try (BufferedReader in = new BufferedReader(reader)) {
            String line;
            for (; (line = in.readLine()) != null;) { // read one line of taxonomy
                // Lines of two characters or fewer and lines starting with # are skipped.
                if (line.length() > 2 && !line.startsWith("#")) {
                    if (getLevel(line) == 2) { // new system call found
                        // Flat numbers start at 1 and follow file order; a name appearing twice
                        // keeps its last number in call2flat, while flat2call keeps both numbers.
                        flatCounter++;
                        flat2call.put(flatCounter, line.substring(1).trim());
                        call2flat.put(line.substring(1).trim(), flatCounter);
                    }
                    if (getLevel(line) > level) { // deeper level of tree found
                        // The level rises by one even when a line is several dashes deeper, so
                        // each child line is placed exactly one level below the current one.
                        level++;
                        components[level] = getComponent(line);
                        code[level]++;
                    } else {
                        // A line at the same or a higher level ends the previous branch, which is
                        // stored before the counters and names beyond the new level are cleared;
                        // e.g. after /1/3 a level-2 line gives /1/4, while a level-1 line gives
                        // /2.
                        add(code, components); // build up branch in tree
                        level = getLevel(line);
                        deleteSuffix(code, components, level);
                        components[level] = getComponent(line);
                        code[level]++;
                    }
                }
            }
            // work through last line
            if (level > 0)
                add(code, components);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        String label;
        // Existing group/call pairs yield labels starting like /FILESYS/open; codes without a node
        // come back as digit paths such as /5/2, which neither pattern matches, so they never
        // enter the maps.
        for (int i = 0; i < maxWidth; i++)
            for (int j = 0; j < maxWidth; j++) {
                code[1] = i;
                code[2] = j;
                if ((label = getPathlabel(code)) != null) {
                    String codeString = "/" + code[1] + "/" + code[2];
                    Matcher m = groupAndCallP.matcher(label);
                    if (m.find()) {
                        String name = m.group();
                        map.put(name, codeString);
                    }
                    m = callnameP.matcher(label);
                    // The search begins after the first character, so a match cannot start at the
                    // label's leading slash; the slash of the found name is then dropped, e.g.
                    // open -> /2/5.
                    if (m.find(1)) {
                        String name = m.group();
                        callMap.put(name.substring(1), codeString);
                    }
                }
            }
    }
    
    public Set<String> getAllCalls() {
        return callMap.keySet();
    }
    
    /**
     * Expects the full /GROUP/call form and returns null for unknown names.
     */
    public String getCode(String call) {
        return this.map.get(call);
    }
    
    /**
     * Takes the bare call name, without group or slash.
     */
    public String code4Call(String call) {
        return this.callMap.get(call);
    }
    

    /**
     * Creates any missing nodes along the code, naming each from components at the same level, and
     * counts the branch.
     */
    public void add(int[] call, String[] components) {
        trav(call, components);
        size++;
    }

    public String getPathlabel(int[] call) {
        return trav(call, null);
    }
    /**
     * Parses a code string such as /2/5 into {0, 2, 5}; the empty part before the first slash
     * becomes the unused slot 0. A non-numeric part throws NumberFormatException.
     */
    public String getPathlabel(String s) {
        String[] parts = s.split("/");
        int len = parts.length;
        int[] ints = new int[len];
        for (int i=0; i<len; i++) {
            if (parts[i].equals(""))ints[i]=0;
            else ints[i]=Integer.parseInt(parts[i]);
        }
        return getPathlabel(ints);
    }

    public String flat2call(int flat) {
        return flat2call.get(flat);
    }
    
    public int call2flat(String call) {
        Integer i = call2flat.get(call);
        // -1 marks an unknown call, since real flat numbers start at 1.
        return i == null ? -1 : i;
    }

    /*
     * Hilfsmethode
     */
    private String trav(int[] call, String[] components) {
        // Walks the tree along call from index 1 until a 0. With components it creates missing
        // nodes and returns the name path. Without them it only reads, and at the first missing
        // node it appends the remaining indices as digits, e.g. /FILESYS/9.
        if (call == null)
            throw new NullPointerException();

        if (components != null && components[1] == "")
            throw new RuntimeException("Taxonomie: Versuch * einzufuegen");

        // An all-zero code denotes the root and returns *; a zero first index followed by anything
        // nonzero gives null.
        if (call[1] == 0) {
            for (int i = 1; i < call.length; i++)
                if (call[i] != 0)
                    return null; // * kommt nur noch einmal am Anfang vor
            return "*";
        }

        TaxNode node = root; // root-Knoten
        String pathlabel = "";
        int i = 1;

        for (; i < call.length; i++) {
            int index = call[i];
            if (index < 0 || index >= maxWidth)
                throw new RuntimeException("Taxonomie: Zu viele Kinder erwartet. index=" + index + "maxWidth= "
                        + maxWidth);

            // Every index after the terminating 0 must also be 0, otherwise the code is rejected
            // with null.
            if (index == 0) {
                // Ende des Datensatzes
                for (int j = i; j < call.length; j++)
                    if (call[j] != 0)
                        return null;
                break;
            } else {
                if (node.children[index] == null) {
                    if (components != null) {
                        node.children[index] = new TaxNode(components[i]);
                    } else {
                        for (int k = i; k < call.length; k++)
                            if (call[k] != 0)
                                pathlabel = pathlabel + "/" + call[k]; // /i1/i2/i3...
                        return pathlabel;
                    }
                }
                node = node.children[index];
                pathlabel = pathlabel + "/" + node.label;
            }
        }
        return pathlabel;
    }
    
    /**
     * Converts a name path back into a code by matching each component against the child labels at
     * that level, falling back to parsing it as a number. So /FILESYS/open gives {0, 2, 5}, and
     * /FILESYS/5 also works. The scan stops at the first empty child slot, and a later duplicate
     * label overrides an earlier one.
     */
    public int[] pathlabel2code(String pathlabel) {
        String[] comps = pathlabel.split("/");
        int[] call = new int[comps.length];
        TaxNode node = root;
        for (int i = 1; i < call.length; i++) {
            for (int j = 1; node != null && j < node.children.length && node.children[j] != null; j++) {
                if (comps[i].trim().equals(node.children[j].label)) {
                    call[i] = j;
                }
            }
            if (call[i] < 1) {
                call[i] = Integer.parseInt(comps[i]);
            }
            // Once a node is missing, node becomes null and every later component must be numeric.
            if (node != null) node = node.children[call[i]];
        }
        return call;
    }

    /*
     * produce an fast readable node
     */
    private class TaxNode {
        public TaxNode[] children = new TaxNode[maxWidth]; // children nodes
        public String label;

        public TaxNode(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public int size() {
        return size;
    }

    /*
     * deletes suffix fron passed array
     */
    private void deleteSuffix(int[] code, String[] components, int level) {
        // Clears every level deeper than level, resetting counters to 0 and names to empty, so the
        // next branch there restarts numbering at 1.
        for (int i = level + 1; i < 20; i++) {
            code[i] = 0;
            components[i] = "";
        }
    }

    /*
     * filters the tree component (string) from an taxonomy line (string)
     */
    private String getComponent(String line) {
        // E.g. --open yields open; because the text after the last dash is taken, a name
        // containing a dash keeps only its part after that dash.
        int pos = line.lastIndexOf("-");
        return line.substring(pos + 1).trim();
    }

    /*
     * returns the hierarchy level of a taxonomy line
     */
    private int getLevel(String line) {
        // Counts leading dashes: no dash is level 1, -name is level 2, --name is level 3; any
        // non-dash character before the last dash throws.
        int pos = line.lastIndexOf("-");
        for (int i = 0; i < pos; i++)
            if (line.charAt(i) != '-')
                throw new RuntimeException(" Minuszeichen fehlen: getLevel:" + line);
        return pos + 2;
    }

}
