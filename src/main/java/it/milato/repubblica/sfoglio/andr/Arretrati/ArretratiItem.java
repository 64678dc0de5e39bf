/*
 * Data model for the back-issue archive, a three-level tree of newspaper, edition and issue.
 * ArretratiParser builds it and the back-issue screens read it. Every level implements
 * Serializable and holds its children in a Vector, which is also serializable, so the whole tree
 * can travel as a single intent extra, as Arretrati does when it starts its chooser. A field of a
 * non-serializable type anywhere in the tree would make passing it fail. Each constructor fills
 * its fields through the setters, and the setters store references without copying.
 */
package it.milato.repubblica.sfoglio.andr.Arretrati;

import java.io.Serializable;
import java.util.Vector;

public class ArretratiItem implements Serializable {
    /**
     * This is the group label, which AdapterEdizioniArretrati shows bold and upper-cased.
     */
    private String name;
    /**
     * Arretrati picks an entry by index and reads index 0 for reporting, so for that screen this
     * must hold at least one edition.
     */
    private Vector<Edition> editions;

    public ArretratiItem (String name, Vector<Edition> editions ){
        setName(name);
        setEditions(editions);
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Vector<Edition> getEditions() {
        return editions;
    }

    public void setEditions(Vector<Edition> editions) {
        this.editions = editions;
    }


    /**
     * Static, so it can be created and serialized without an enclosing ArretratiItem. A non-static
     * inner class would pull its outer instance into serialization.
     */
    public static class Edition implements Serializable{
        /**
         * The newspaper code, which MainActivity.apriIssue receives together with the edition and
         * issue codes when a back issue opens.
         */
        private String newspaper;
        private String newspaper_description;
        private String edition;
        /**
         * The label shown in the edition chooser, where it is lower-cased and then title-cased. A
         * null or empty value shows as blank.
         */
        private String edition_description;

        /**
         * Issues kept in the order the archive JSON lists them. The grid position indexes this
         * Vector directly.
         */
        private Vector<Issue> issues;


        /**
         * Nothing is checked here, and each argument is stored as given.
         */
        public Edition (String newspaper, String newspaper_description, String edition, String edition_description, Vector<Issue> issues) {
            setNewspaper(newspaper);
            setNewspaper_description(newspaper_description);
            setEdition(edition);
            setEdition_description(edition_description);
            setIssues(issues);
        }
        public String getNewspaper() {
            return newspaper;
        }

        public void setNewspaper(String newspaper) {
            this.newspaper = newspaper;
        }

        public String getNewspaper_description() {
            return newspaper_description;
        }

        public void setNewspaper_description(String newspaper_description) {
            this.newspaper_description = newspaper_description;
        }

        public String getEdition() {
            return edition;
        }

        public void setEdition(String edition) {
            this.edition = edition;
        }

        public String getEdition_description() {
            return edition_description;
        }

        public void setEdition_description(String edition_description) {
            this.edition_description = edition_description;
        }

        public Vector<Issue> getIssues() {
            return issues;
        }

        public void setIssues(Vector<Issue> issues) {
            this.issues = issues;
        }


        /**
         * One cell of the back-issue grid. The constructor takes its eleven values in the same
         * order as the fields.
         */
        public static class Issue implements Serializable{
            /**
             * The issue code that MainActivity.apriIssue receives to open this issue.
             */
            private String issue;
            private String issue_description;
            private String version;

            /**
             * All four cover fields hold absolute URLs, because the parser prefixes each relative
             * path with a fixed base.
             */
            private String cover_low;
            private String cover_low_2x;
            private String cover_high;
            private String cover_high_2x;

            /**
             * ArretratiParser stores these as read, without the base URL: plain numbers as text.
             */
            private String cover_width;
            private String cover_height;
            /**
             * Kept as the raw text from the archive JSON, and nothing here parses it.
             */
            private String dttm;

            /**
             * Filled from whatever JSON value the archive holds, turned into text, so a number
             * arrives as its digits.
             */
            private String position;
            public Issue (String issue, String issue_description, String version,
                          String cover_low, String cover_low_2x, String cover_high, String cover_high_2x,
                          String cover_width, String cover_height, String dttm, String position){
                setIssue(issue);
                setIssue_description(issue_description);
                setVersion(version);
                setCover_low(cover_low);
                setCover_low_2x(cover_low_2x);
                setCover_high(cover_high);
                setCover_high_2x(cover_high_2x);
                setCover_width(cover_width);
                setCover_height(cover_height);
                setDttm(dttm);
                setPosition(position);

            }

            public String getIssue() {
                return issue;
            }

            public void setIssue(String issue) {
                this.issue = issue;
            }

            public String getIssue_description() {
                return issue_description;
            }

            public void setIssue_description(String issue_description) {
                this.issue_description = issue_description;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getCover_low() {
                return cover_low;
            }

            public void setCover_low(String cover_low) {
                this.cover_low = cover_low;
            }

            public String getCover_low_2x() {
                return cover_low_2x;
            }

            public void setCover_low_2x(String cover_low_2x) {
                this.cover_low_2x = cover_low_2x;
            }

            public String getCover_high() {
                return cover_high;
            }

            public void setCover_high(String cover_high) {
                this.cover_high = cover_high;
            }

            public String getCover_high_2x() {
                return cover_high_2x;
            }

            public void setCover_high_2x(String cover_high_2x) {
                this.cover_high_2x = cover_high_2x;
            }

            public String getCover_width() {
                return cover_width;
            }

            public void setCover_width(String cover_width) {
                this.cover_width = cover_width;
            }

            public String getCover_height() {
                return cover_height;
            }

            public void setCover_height(String cover_height) {
                this.cover_height = cover_height;
            }

            public String getDttm() {
                return dttm;
            }

            public void setDttm(String dttm) {
                this.dttm = dttm;
            }

            public String getPosition() {
                return position;
            }

            public void setPosition(String position) {
                this.position = position;
            }
        }
    }
}
