/*
 * Builds the menu of patient-profile sections shown in a ListView and opens the matching section
 * screen when a row is tapped. Two static lists are kept in step: one holds the titles handed to
 * ListAdapterProfile, the other holds the fragment for each title at the same index. onCreateView
 * inflates the layout and starts both lists empty. AddDataList then fills them according to admin
 * status, user type, profile permission, speciality and patient age, and attaches the adapter. A
 * tap saves the chosen id and row position in Teriac, rebuilds the adapter so the list scrolls
 * back to that row, and passes the fragment at that index to TabProfile.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * All state is static, so every instance and every static caller shares one pair of lists and one
 * ListView, namely those set up by the most recent onCreateView.
 */
public class ListViewProfile extends Fragment
{
    /**
     * Entry i is the screen opened for the title at index i of ArrayListNameView. Code here only
     * appends to it, and only onCreateView replaces it with a fresh empty list.
     */
    public static ArrayList<android.support.v4.app.Fragment> ArrayListNameCaless;
    /**
     * Titles shown in the list, in display order; every builder adds to this list and
     * ArrayListNameCaless together so that the indexes stay aligned.
     */
    private static ArrayList<String> ArrayListNameView;
    /**
     * Taken from the most recently inflated layout; AddDataList and RefreshList dereference it, so
     * they need onCreateView to have run first.
     */
    private static ListView list;
    /**
     * The static initializer copies whatever TabProfile.activity holds when this class is first
     * loaded; onCreateView copies it again so later static calls use the current value.
     */
    static Activity activity = TabProfile.activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_list_view, container, false);
        // Refreshed on each view creation, because the value captured at class load can be
        // outdated by now.
        activity = TabProfile.activity;

        //Get ListView object from xml
        list = (ListView) view.findViewById(R.id.list_Menu);
        // Fresh empty lists mean the AddDataList call that follows starts from zero rather than
        // appending to the entries of a previous view.
        ArrayListNameCaless = new ArrayList<>();
        ArrayListNameView = new ArrayList<>();

        //attach listener to the list items
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // Suppresses lint's API-level check for this handler body.
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Without a connection nothing is stored or opened; the user only sees the alert.
                if (Teriac.haveNetworkConnection(activity))
                {
                    // The item id is narrowed to int and kept in Teriac, where other code can read
                    // which entry was chosen.
                    Teriac.View_data_ListViewProfile_IdItemOnClick = (int) id;
                    // Row position of the tapped view in the adapter; AddDataList and RefreshList
                    // read it back to scroll that row to the top.
                    Teriac.View_data_ListViewProfile_getPositionForView = parent.getPositionForView(view);
                    // Rebuilds the adapter from the same titles and scrolls to the row saved just
                    // above, before the section screen is shown.
                    RefreshList();
                    // The id serves as an index into the fragment list, which works while the
                    // adapter's item id equals the row position. In the default layout, for
                    // example, tapping the third row gives id 2, which is ViewDataAllergies.
                    TabProfile.ShowScreenDataProfile(ArrayListNameCaless.get((int) id));
                }
                else
                    Teriac.AlertDialog(activity, "No Internet connection");
            }
        });

        // This view is returned without any entries; the list stays empty until AddDataList fills
        // it.
        return view;
    }

    /**
     * Appends all 24 section pairs in one fixed order with no role, speciality or age checks. Like
     * the other builders, it neither clears the lists nor sets the adapter.
     */
    private static void AddAllTest()
    {
        ArrayListNameView.add("Ophthalmology Readings");
        ArrayListNameCaless.add(new ViewDataOphthalmology());

        ArrayListNameView.add("Teeth Summary");
        ArrayListNameCaless.add(new ViewDataTeeth());

        ArrayListNameView.add("Notes");
        ArrayListNameCaless.add(new ViewDataNotes());

        ArrayListNameView.add("Social History");
        ArrayListNameCaless.add(new ViewDataSocialHistory());

        ArrayListNameView.add("Allergies");
        ArrayListNameCaless.add(new ViewDataAllergies());

        ArrayListNameView.add("Medications");
        ArrayListNameCaless.add(new ViewDataMedications());

        ArrayListNameView.add("Chronic Diseases");
        ArrayListNameCaless.add(new ViewDataChronicDiseases());

        ArrayListNameView.add("Vital Signs");
        ArrayListNameCaless.add(new ViewDataVitalSigns());

        ArrayListNameView.add("Systems Reviews");
        ArrayListNameCaless.add(new ViewDataSystemReview());

        ArrayListNameView.add("Procedures/Surgical History");
        ArrayListNameCaless.add(new ViewDataProceduresAndSurgicalHistory());

        ArrayListNameView.add("Health Insurance");
        ArrayListNameCaless.add(new ViewDataHealthInsurance());

        ArrayListNameView.add("Education, Work");
        ArrayListNameCaless.add(new ViewDataEducationAndWork());

        ArrayListNameView.add("Physical Examination");
        ArrayListNameCaless.add(new ViewDataPhysicalExamination());

        ArrayListNameView.add("Diagnostics tests");
        ArrayListNameCaless.add(new ViewDataDiagnosticTests());

        ArrayListNameView.add("Standard Measurements");
        ArrayListNameCaless.add(new ViewDataStandardMeasurement());

        ArrayListNameView.add("Immunization");
        ArrayListNameCaless.add(new ViewDataImmunization());

        ArrayListNameView.add("Attachments");
        ArrayListNameCaless.add(new ViewDataAttachments());

        ArrayListNameView.add("Antenatal Hx");
        ArrayListNameCaless.add(new ViewDataAntenatalHx());

        ArrayListNameView.add("Natal Hx");
        ArrayListNameCaless.add(new ViewDataNatalHx());

        ArrayListNameView.add("Neonatal Hx");
        ArrayListNameCaless.add(new ViewDataNeonatalHx());

        ArrayListNameView.add("Growth & Developement");
        ArrayListNameCaless.add(new ViewDataGrowthAndDevelopment());

        ArrayListNameView.add("Development Screening Test");
        ArrayListNameCaless.add(new ViewDataDevelopmentScreeningTest());

        ArrayListNameView.add("Echocardiogram Reports");
        ArrayListNameCaless.add(new ViewDataEchoCardiogramReports());

        ArrayListNameView.add("Requests");
        ArrayListNameCaless.add(new ViewDataRequests());
    }

    /**
     * Fills the lists for the current user and then shows them. It needs onCreateView to have
     * created the lists and the ListView. It only appends, so a second call without a new view
     * lists every entry twice.
     */
    public static void AddDataList()
    {
        // Admins skip the user-type and permission checks and get the speciality-based set.
        if (Teriac.Get_IsAdmin(activity))
            ViewAll();
        else
        {
            // User type 2 gets five entries: Notes, Social History, Health Insurance,
            // Education/Work and Requests. Each Get_UserType call reads the value again.
            if (Teriac.Get_UserType(activity) == 2)
            {
                ArrayListNameView.add("Notes");
                ArrayListNameCaless.add(new ViewDataNotes());

                ArrayListNameView.add("Social History");
                ArrayListNameCaless.add(new ViewDataSocialHistory());

                ArrayListNameView.add("Health Insurance");
                ArrayListNameCaless.add(new ViewDataHealthInsurance());

                ArrayListNameView.add("Education, Work");
                ArrayListNameCaless.add(new ViewDataEducationAndWork());

                ArrayListNameView.add("Requests");
                ArrayListNameCaless.add(new ViewDataRequests());
            }
            else if ((Teriac.Get_UserType(activity) == 1) || (Teriac.Get_UserType(activity) == 4))
            {
                // For user types 1 and 4, a permission of 0 gives the same five entries as type 2,
                // and 2, 3 or 4 gives the full speciality set. Any other value, such as 1, adds
                // nothing, just as a non-admin user type other than 1, 2 or 4 adds nothing. In
                // those cases the list shows no rows.
                if (Teriac.Get_PermissionsPatientsProfile(activity) == 0)
                {
                    ArrayListNameView.add("Notes");
                    ArrayListNameCaless.add(new ViewDataNotes());

                    ArrayListNameView.add("Social History");
                    ArrayListNameCaless.add(new ViewDataSocialHistory());

                    ArrayListNameView.add("Health Insurance");
                    ArrayListNameCaless.add(new ViewDataHealthInsurance());

                    ArrayListNameView.add("Education, Work");
                    ArrayListNameCaless.add(new ViewDataEducationAndWork());

                    ArrayListNameView.add("Requests");
                    ArrayListNameCaless.add(new ViewDataRequests());
                }
                else if ((Teriac.Get_PermissionsPatientsProfile(activity) == 2) ||
                        (Teriac.Get_PermissionsPatientsProfile(activity) == 3) ||
                        (Teriac.Get_PermissionsPatientsProfile(activity) == 4))
                    ViewAll();
            }
        }

        // The adapter is attached even when nothing was added, so an empty result shows an empty
        // list instead of stale rows.
        list.setAdapter(new ListAdapterProfile(activity, ArrayListNameView));
        // Restores the scroll position saved by the last tap, placing that row 0 pixels from the
        // top edge; before any tap it holds whatever Teriac initialised it to.
        list.setSelectionFromTop(Teriac.View_data_ListViewProfile_getPositionForView, 0);
    }

    /**
     * Leaves both lists unchanged and only rebuilds the adapter and scroll position. A caller that
     * appends through one of the public view builders needs this call, or AddDataList, before the
     * new rows appear.
     */
    public static void RefreshList()
    {
        list.setAdapter(new ListAdapterProfile(activity, ArrayListNameView));
        list.setSelectionFromTop(Teriac.View_data_ListViewProfile_getPositionForView, 0);
    }

    /**
     * Only the first matching speciality is used, so the order sets precedence. A user matching
     * both dentistry and neurology gets DentistryView, and the optometrist flag alone is enough to
     * route to OphthalmologyView.
     */
    private static void ViewAll()
    {
        if (Teriac.CheckSpecialityDentistry(activity))
            DentistryView();
        else if (Teriac.CheckSpecialityOphthalmology(activity) || Teriac.Get_IsOptometrist(activity))
            OphthalmologyView();
        else if (Teriac.CheckSpecialityNeurology(activity))
            NeurologyView();
        else if (Teriac.CheckSpecialityOtorhinolaryngology(activity))
            OtorhinolaryngologyView();
        else if (Teriac.CheckSpecialityDermatology(activity))
            DermatologyView();
        else if (Teriac.CheckSpecialityOrthopedicAndRheumatologyAndPodiatricAndPhysicalMedicine(activity))
            OrthopedicAndRheumatologyAndPodiatricAndPhysicalMedicineView();
        else if (Teriac.CheckSpecialityNephrologyAndUrology(activity))
            NephrologyAndUrologyView();
        else
        {
            // The default set begins with the same 15 general sections in the same order used by
            // the speciality builders, followed by the optional blocks below.
            ArrayListNameView.add("Notes");
            ArrayListNameCaless.add(new ViewDataNotes());

            ArrayListNameView.add("Social History");
            ArrayListNameCaless.add(new ViewDataSocialHistory());

            ArrayListNameView.add("Allergies");
            ArrayListNameCaless.add(new ViewDataAllergies());

            ArrayListNameView.add("Medications");
            ArrayListNameCaless.add(new ViewDataMedications());

            ArrayListNameView.add("Chronic Diseases");
            ArrayListNameCaless.add(new ViewDataChronicDiseases());

            ArrayListNameView.add("Vital Signs");
            ArrayListNameCaless.add(new ViewDataVitalSigns());

            ArrayListNameView.add("Systems Reviews");
            ArrayListNameCaless.add(new ViewDataSystemReview());

            ArrayListNameView.add("Procedures/Surgical History");
            ArrayListNameCaless.add(new ViewDataProceduresAndSurgicalHistory());

            ArrayListNameView.add("Health Insurance");
            ArrayListNameCaless.add(new ViewDataHealthInsurance());

            ArrayListNameView.add("Education, Work");
            ArrayListNameCaless.add(new ViewDataEducationAndWork());

            ArrayListNameView.add("Physical Examination");
            ArrayListNameCaless.add(new ViewDataPhysicalExamination());

            ArrayListNameView.add("Diagnostics tests");
            ArrayListNameCaless.add(new ViewDataDiagnosticTests());

            ArrayListNameView.add("Standard Measurements");
            ArrayListNameCaless.add(new ViewDataStandardMeasurement());

            ArrayListNameView.add("Immunization");
            ArrayListNameCaless.add(new ViewDataImmunization());

            ArrayListNameView.add("Attachments");
            ArrayListNameCaless.add(new ViewDataAttachments());

            // The five paediatric sections need both the pediatrics check and a patient age below
            // 16, so age 15 includes them and age 16 does not. For example, pediatrics on, age 10
            // and echo on gives 15 + 5 + 1 + 1 = 22 entries, while age 16 with echo off gives 16.
            if (Teriac.CheckPediatricsSectionsView(activity))
            {
                //if Patient age is smaller 16, add the fields to the view:
                if (Teriac.Get_Patient_Age(activity) < 16)
                {
                    ArrayListNameView.add("Antenatal Hx");
                    ArrayListNameCaless.add(new ViewDataAntenatalHx());

                    ArrayListNameView.add("Natal Hx");
                    ArrayListNameCaless.add(new ViewDataNatalHx());

                    ArrayListNameView.add("Neonatal Hx");
                    ArrayListNameCaless.add(new ViewDataNeonatalHx());

                    ArrayListNameView.add("Growth & Developement");
                    ArrayListNameCaless.add(new ViewDataGrowthAndDevelopment());

                    ArrayListNameView.add("Development Screening Test");
                    ArrayListNameCaless.add(new ViewDataDevelopmentScreeningTest());
                }
            }

            // The echocardiogram entry depends only on its own check, not on the patient's age.
            if (Teriac.CheckEchocardiogramSectionsView(activity))
            {
                ArrayListNameView.add("Echocardiogram Reports");
                ArrayListNameCaless.add(new ViewDataEchoCardiogramReports());
            }

            // Requests is always the last entry in every builder, whatever sections came before
            // it.
            ArrayListNameView.add("Requests");
            ArrayListNameCaless.add(new ViewDataRequests());
        }
    }

    /**
     * Fifteen entries with Teeth Summary first. Compared with the default set it leaves out
     * Standard Measurements and Immunization and has no paediatric or echocardiogram options. It
     * appends only and does not touch the adapter.
     */
    public static void DentistryView()
    {
        ArrayListNameView.add("Teeth Summary");
        ArrayListNameCaless.add(new ViewDataTeeth());

        ArrayListNameView.add("Notes");
        ArrayListNameCaless.add(new ViewDataNotes());

        ArrayListNameView.add("Social History");
        ArrayListNameCaless.add(new ViewDataSocialHistory());

        ArrayListNameView.add("Allergies");
        ArrayListNameCaless.add(new ViewDataAllergies());

        ArrayListNameView.add("Medications");
        ArrayListNameCaless.add(new ViewDataMedications());

        ArrayListNameView.add("Chronic Diseases");
        ArrayListNameCaless.add(new ViewDataChronicDiseases());

        ArrayListNameView.add("Vital Signs");
        ArrayListNameCaless.add(new ViewDataVitalSigns());

        ArrayListNameView.add("Systems Reviews");
        ArrayListNameCaless.add(new ViewDataSystemReview());

        ArrayListNameView.add("Procedures/Surgical History");
        ArrayListNameCaless.add(new ViewDataProceduresAndSurgicalHistory());

        ArrayListNameView.add("Health Insurance");
        ArrayListNameCaless.add(new ViewDataHealthInsurance());

        ArrayListNameView.add("Education, Work");
        ArrayListNameCaless.add(new ViewDataEducationAndWork());

        ArrayListNameView.add("Physical Examination");
        ArrayListNameCaless.add(new ViewDataPhysicalExamination());

        ArrayListNameView.add("Diagnostics tests");
        ArrayListNameCaless.add(new ViewDataDiagnosticTests());

        ArrayListNameView.add("Attachments");
        ArrayListNameCaless.add(new ViewDataAttachments());

        ArrayListNameView.add("Requests");
        ArrayListNameCaless.add(new ViewDataRequests());
    }

    /**
     * Same shape as the dentistry set, with Ophthalmology Readings in first place instead of Teeth
     * Summary, for 15 entries. It appends only, so a caller must refresh the adapter to show the
     * result.
     */
    public static void OphthalmologyView()
    {
        ArrayListNameView.add("Ophthalmology Readings");
        ArrayListNameCaless.add(new ViewDataOphthalmology());

        ArrayListNameView.add("Notes");
        ArrayListNameCaless.add(new ViewDataNotes());

        ArrayListNameView.add("Social History");
        ArrayListNameCaless.add(new ViewDataSocialHistory());

        ArrayListNameView.add("Allergies");
        ArrayListNameCaless.add(new ViewDataAllergies());

        ArrayListNameView.add("Medications");
        ArrayListNameCaless.add(new ViewDataMedications());

        ArrayListNameView.add("Chronic Diseases");
        ArrayListNameCaless.add(new ViewDataChronicDiseases());

        ArrayListNameView.add("Vital Signs");
        ArrayListNameCaless.add(new ViewDataVitalSigns());

        ArrayListNameView.add("Systems Reviews");
        ArrayListNameCaless.add(new ViewDataSystemReview());

        ArrayListNameView.add("Procedures/Surgical History");
        ArrayListNameCaless.add(new ViewDataProceduresAndSurgicalHistory());

        ArrayListNameView.add("Health Insurance");
        ArrayListNameCaless.add(new ViewDataHealthInsurance());

        ArrayListNameView.add("Education, Work");
        ArrayListNameCaless.add(new ViewDataEducationAndWork());

        ArrayListNameView.add("Physical Examination");
        ArrayListNameCaless.add(new ViewDataPhysicalExamination());

        ArrayListNameView.add("Diagnostics tests");
        ArrayListNameCaless.add(new ViewDataDiagnosticTests());

        ArrayListNameView.add("Attachments");
        ArrayListNameCaless.add(new ViewDataAttachments());

        ArrayListNameView.add("Requests");
        ArrayListNameCaless.add(new ViewDataRequests());
    }

    /**
     * Fifteen entries with no leading speciality section. It keeps Immunization but leaves out
     * Standard Measurements, the reverse of the nephrology set.
     */
    public static void NeurologyView()
    {
        ArrayListNameView.add("Notes");
        ArrayListNameCaless.add(new ViewDataNotes());

        ArrayListNameView.add("Social History");
        ArrayListNameCaless.add(new ViewDataSocialHistory());

        ArrayListNameView.add("Allergies");
        ArrayListNameCaless.add(new ViewDataAllergies());

        ArrayListNameView.add("Medications");
        ArrayListNameCaless.add(new ViewDataMedications());

        ArrayListNameView.add("Chronic Diseases");
        ArrayListNameCaless.add(new ViewDataChronicDiseases());

        ArrayListNameView.add("Vital Signs");
        ArrayListNameCaless.add(new ViewDataVitalSigns());

        ArrayListNameView.add("Systems Reviews");
        ArrayListNameCaless.add(new ViewDataSystemReview());

        ArrayListNameView.add("Procedures/Surgical History");
        ArrayListNameCaless.add(new ViewDataProceduresAndSurgicalHistory());

        ArrayListNameView.add("Health Insurance");
        ArrayListNameCaless.add(new ViewDataHealthInsurance());

        ArrayListNameView.add("Education, Work");
        ArrayListNameCaless.add(new ViewDataEducationAndWork());

        ArrayListNameView.add("Physical Examination");
        ArrayListNameCaless.add(new ViewDataPhysicalExamination());

        ArrayListNameView.add("Diagnostics tests");
        ArrayListNameCaless.add(new ViewDataDiagnosticTests());

        ArrayListNameView.add("Immunization");
        ArrayListNameCaless.add(new ViewDataImmunization());

        ArrayListNameView.add("Attachments");
        ArrayListNameCaless.add(new ViewDataAttachments());

        ArrayListNameView.add("Requests");
        ArrayListNameCaless.add(new ViewDataRequests());
    }

    /**
     * Fourteen entries, the 12 shared clinical and background sections plus Attachments and
     * Requests, with neither Standard Measurements nor Immunization.
     */
    public static void OtorhinolaryngologyView()
    {
        ArrayListNameView.add("Notes");
        ArrayListNameCaless.add(new ViewDataNotes());

        ArrayListNameView.add("Social History");
        ArrayListNameCaless.add(new ViewDataSocialHistory());

        ArrayListNameView.add("Allergies");
        ArrayListNameCaless.add(new ViewDataAllergies());

        ArrayListNameView.add("Medications");
        ArrayListNameCaless.add(new ViewDataMedications());

        ArrayListNameView.add("Chronic Diseases");
        ArrayListNameCaless.add(new ViewDataChronicDiseases());

        ArrayListNameView.add("Vital Signs");
        ArrayListNameCaless.add(new ViewDataVitalSigns());

        ArrayListNameView.add("Systems Reviews");
        ArrayListNameCaless.add(new ViewDataSystemReview());

        ArrayListNameView.add("Procedures/Surgical History");
        ArrayListNameCaless.add(new ViewDataProceduresAndSurgicalHistory());

        ArrayListNameView.add("Health Insurance");
        ArrayListNameCaless.add(new ViewDataHealthInsurance());

        ArrayListNameView.add("Education, Work");
        ArrayListNameCaless.add(new ViewDataEducationAndWork());

        ArrayListNameView.add("Physical Examination");
        ArrayListNameCaless.add(new ViewDataPhysicalExamination());

        ArrayListNameView.add("Diagnostics tests");
        ArrayListNameCaless.add(new ViewDataDiagnosticTests());

        ArrayListNameView.add("Attachments");
        ArrayListNameCaless.add(new ViewDataAttachments());

        ArrayListNameView.add("Requests");
        ArrayListNameCaless.add(new ViewDataRequests());
    }

    /**
     * Produces exactly the same 14 entries in the same order as the otorhinolaryngology set.
     */
    public static void DermatologyView()
    {
        ArrayListNameView.add("Notes");
        ArrayListNameCaless.add(new ViewDataNotes());

        ArrayListNameView.add("Social History");
        ArrayListNameCaless.add(new ViewDataSocialHistory());

        ArrayListNameView.add("Allergies");
        ArrayListNameCaless.add(new ViewDataAllergies());

        ArrayListNameView.add("Medications");
        ArrayListNameCaless.add(new ViewDataMedications());

        ArrayListNameView.add("Chronic Diseases");
        ArrayListNameCaless.add(new ViewDataChronicDiseases());

        ArrayListNameView.add("Vital Signs");
        ArrayListNameCaless.add(new ViewDataVitalSigns());

        ArrayListNameView.add("Systems Reviews");
        ArrayListNameCaless.add(new ViewDataSystemReview());

        ArrayListNameView.add("Procedures/Surgical History");
        ArrayListNameCaless.add(new ViewDataProceduresAndSurgicalHistory());

        ArrayListNameView.add("Health Insurance");
        ArrayListNameCaless.add(new ViewDataHealthInsurance());

        ArrayListNameView.add("Education, Work");
        ArrayListNameCaless.add(new ViewDataEducationAndWork());

        ArrayListNameView.add("Physical Examination");
        ArrayListNameCaless.add(new ViewDataPhysicalExamination());

        ArrayListNameView.add("Diagnostics tests");
        ArrayListNameCaless.add(new ViewDataDiagnosticTests());

        ArrayListNameView.add("Attachments");
        ArrayListNameCaless.add(new ViewDataAttachments());

        ArrayListNameView.add("Requests");
        ArrayListNameCaless.add(new ViewDataRequests());
    }

    /**
     * Also the same 14 entries as the otorhinolaryngology and dermatology sets, with no
     * speciality-specific section added.
     */
    public static void OrthopedicAndRheumatologyAndPodiatricAndPhysicalMedicineView()
    {
        ArrayListNameView.add("Notes");
        ArrayListNameCaless.add(new ViewDataNotes());

        ArrayListNameView.add("Social History");
        ArrayListNameCaless.add(new ViewDataSocialHistory());

        ArrayListNameView.add("Allergies");
        ArrayListNameCaless.add(new ViewDataAllergies());

        ArrayListNameView.add("Medications");
        ArrayListNameCaless.add(new ViewDataMedications());

        ArrayListNameView.add("Chronic Diseases");
        ArrayListNameCaless.add(new ViewDataChronicDiseases());

        ArrayListNameView.add("Vital Signs");
        ArrayListNameCaless.add(new ViewDataVitalSigns());

        ArrayListNameView.add("Systems Reviews");
        ArrayListNameCaless.add(new ViewDataSystemReview());

        ArrayListNameView.add("Procedures/Surgical History");
        ArrayListNameCaless.add(new ViewDataProceduresAndSurgicalHistory());

        ArrayListNameView.add("Health Insurance");
        ArrayListNameCaless.add(new ViewDataHealthInsurance());

        ArrayListNameView.add("Education, Work");
        ArrayListNameCaless.add(new ViewDataEducationAndWork());

        ArrayListNameView.add("Physical Examination");
        ArrayListNameCaless.add(new ViewDataPhysicalExamination());

        ArrayListNameView.add("Diagnostics tests");
        ArrayListNameCaless.add(new ViewDataDiagnosticTests());

        ArrayListNameView.add("Attachments");
        ArrayListNameCaless.add(new ViewDataAttachments());

        ArrayListNameView.add("Requests");
        ArrayListNameCaless.add(new ViewDataRequests());
    }

    /**
     * Fifteen entries: the shared 12, then Standard Measurements, Attachments and Requests;
     * Immunization is not included.
     */
    public static void NephrologyAndUrologyView()
    {
        ArrayListNameView.add("Notes");
        ArrayListNameCaless.add(new ViewDataNotes());

        ArrayListNameView.add("Social History");
        ArrayListNameCaless.add(new ViewDataSocialHistory());

        ArrayListNameView.add("Allergies");
        ArrayListNameCaless.add(new ViewDataAllergies());

        ArrayListNameView.add("Medications");
        ArrayListNameCaless.add(new ViewDataMedications());

        ArrayListNameView.add("Chronic Diseases");
        ArrayListNameCaless.add(new ViewDataChronicDiseases());

        ArrayListNameView.add("Vital Signs");
        ArrayListNameCaless.add(new ViewDataVitalSigns());

        ArrayListNameView.add("Systems Reviews");
        ArrayListNameCaless.add(new ViewDataSystemReview());

        ArrayListNameView.add("Procedures/Surgical History");
        ArrayListNameCaless.add(new ViewDataProceduresAndSurgicalHistory());

        ArrayListNameView.add("Health Insurance");
        ArrayListNameCaless.add(new ViewDataHealthInsurance());

        ArrayListNameView.add("Education, Work");
        ArrayListNameCaless.add(new ViewDataEducationAndWork());

        ArrayListNameView.add("Physical Examination");
        ArrayListNameCaless.add(new ViewDataPhysicalExamination());

        ArrayListNameView.add("Diagnostics tests");
        ArrayListNameCaless.add(new ViewDataDiagnosticTests());

        ArrayListNameView.add("Standard Measurements");
        ArrayListNameCaless.add(new ViewDataStandardMeasurement());

        ArrayListNameView.add("Attachments");
        ArrayListNameCaless.add(new ViewDataAttachments());

        ArrayListNameView.add("Requests");
        ArrayListNameCaless.add(new ViewDataRequests());
    }
}
