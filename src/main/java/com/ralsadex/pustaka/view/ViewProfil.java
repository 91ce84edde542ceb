/*
 * Pushes account state into the profile and login screens by writing directly to static widgets
 * held by Fragment_Profile and Fragment_Login. The class keeps no state of its own. Those
 * fragments' views must already be assigned before any method here runs. LogOutViewProfil turns
 * the profile screen back into a blank registration form. LogInViewProfil fills it from a
 * RegisterModel. RegisterFacebookProfil fills it for a facebook sign-up.
 */
package com.ralsadex.pustaka.view;

import android.view.View;

import com.ralsadex.pustaka.fragment.Fragment_Login;
import com.ralsadex.pustaka.fragment.Fragment_Profile;
import com.ralsadex.pustaka.model.RegisterModel;

public class ViewProfil {
	
	
	
	/**
	 * Restores every label to its placeholder and clears every input and its error mark. It shows
	 * the registration and password controls again and swaps the login and logout buttons back.
	 */
	public void LogOutViewProfil(){
		Fragment_Profile.tvEmail.setText("Email");
		// Re-enables the email field that both fill methods disable.
		Fragment_Profile.edEmail.setEnabled(true);
		Fragment_Profile.edEmail.setText("");
		Fragment_Profile.edPassword1.setText("");
		Fragment_Profile.edPassword2.setText("");
		Fragment_Profile.edNama.setText("");
		Fragment_Profile.edAlamat.setText("");
		Fragment_Profile.edEmail.setError(null);
		Fragment_Profile.edPassword1.setError(null);
		Fragment_Profile.edPassword2.setError(null);
		Fragment_Profile.edNama.setError(null);
		Fragment_Profile.edAlamat.setError(null);
		Fragment_Profile.tvBday1.setText("Tahun");
		Fragment_Profile.tvBday2.setText("Bulan");
		Fragment_Profile.tvBday3.setText("Tanggal");
		Fragment_Profile.tvSex.setText("Pilih");
		Fragment_Profile.tvPropinsi.setText("Pilih");
		Fragment_Profile.tvKota.setText("Pilih");
		Fragment_Profile.tvKelas.setText("Pilih");
		Fragment_Profile.tvJenjang.setText("Pilih");
		Fragment_Profile.tvSekolah.setText("Pilih");

		Fragment_Profile.tvRegistrasi.setVisibility(View.VISIBLE);
		Fragment_Profile.tvPassword1.setVisibility(View.VISIBLE);
		Fragment_Profile.tvPassword2.setVisibility(View.VISIBLE);
		Fragment_Profile.edPassword1.setVisibility(View.VISIBLE);
		Fragment_Profile.edPassword2.setVisibility(View.VISIBLE);
		Fragment_Profile.tvKetPassword.setVisibility(View.GONE);
		
		Fragment_Login.login.setVisibility(View.VISIBLE);
		Fragment_Login.logout.setVisibility(View.GONE);

	}
	
	/**
	 * regFrom is compared case-insensitively with "facebook". Any other value, including an empty
	 * string, takes the else branch. A null regFrom throws NullPointerException.
	 */
	public void LogInViewProfil(RegisterModel register, String regFrom){
		if(regFrom.equalsIgnoreCase("facebook")){
			Fragment_Profile.tvEmail.setText("Email (facebook)");
			Fragment_Profile.tvPassword1.setVisibility(View.GONE);
			Fragment_Profile.tvPassword2.setVisibility(View.GONE);
			Fragment_Profile.edPassword1.setVisibility(View.GONE);
			Fragment_Profile.edPassword2.setVisibility(View.GONE);
			
			Fragment_Profile.tvKetPassword.setVisibility(View.GONE);
		}else{
			Fragment_Profile.tvEmail.setText("Email");
			Fragment_Profile.tvPassword1.setVisibility(View.GONE);
			Fragment_Profile.tvPassword2.setVisibility(View.GONE);
			Fragment_Profile.edPassword1.setVisibility(View.GONE);
			Fragment_Profile.edPassword2.setVisibility(View.GONE);
			
			Fragment_Profile.tvKetPassword.setVisibility(View.VISIBLE);
		}

		Fragment_Profile.tvRegistrasi.setVisibility(View.GONE);
		// Email cannot be edited after login; only LogOutViewProfil enables it again.
		Fragment_Profile.edEmail.setEnabled(false);
		Fragment_Profile.edEmail.setText(register.getEmail());
		// The password inputs are cleared even though they are hidden, so no earlier typed value
		// stays in them.
		Fragment_Profile.edPassword1.setText("");
		Fragment_Profile.edPassword2.setText("");
		Fragment_Profile.edNama.setText(register.getNama());
		Fragment_Profile.edAlamat.setText(register.getAlamat());
		// Bday must split on "-" into at least three parts. For example, "2001-05-17" gives year
		// "2001", month "05" and day "17". Fewer parts throw ArrayIndexOutOfBoundsException.
		String[] asBday = register.getBday().split("-");
		Fragment_Profile.tvBday1.setText(asBday[0]);
		Fragment_Profile.tvBday2.setText(asBday[1]);
		Fragment_Profile.tvBday3.setText(asBday[2]);
		Fragment_Profile.edEmail.setError(null);
		Fragment_Profile.edPassword1.setError(null);
		Fragment_Profile.edPassword2.setError(null);
		Fragment_Profile.edNama.setError(null);
		Fragment_Profile.edAlamat.setError(null);

		// Gender matches "F" or "M" in either case. Any other value shows the "Pilih" placeholder.
		if(register.getGender().equalsIgnoreCase("F")){
			Fragment_Profile.tvSex.setText("Perempuan");
		}else if(register.getGender().equalsIgnoreCase("M")){
			Fragment_Profile.tvSex.setText("Laki-laki");
		}else{
			Fragment_Profile.tvSex.setText("Pilih");
		}
		
		// An empty string falls back to the "Pilih" placeholder. This pattern repeats for city,
		// class, level and school.
		if(register.getProvinsi().equalsIgnoreCase("")){
			Fragment_Profile.tvPropinsi.setText("Pilih");
		}else{
			Fragment_Profile.tvPropinsi.setText(register.getProvinsi());
		}
		
		if(register.getKota().equalsIgnoreCase("")){
			Fragment_Profile.tvKota.setText("Pilih");
		}else{
			Fragment_Profile.tvKota.setText(register.getKota());
		}
		
		if(register.getKelas().equalsIgnoreCase("")){
			Fragment_Profile.tvKelas.setText("Pilih");
		}else{
			Fragment_Profile.tvKelas.setText(register.getKelas());
		}
		
		if(register.getJenjang().equalsIgnoreCase("")){
			Fragment_Profile.tvJenjang.setText("Pilih");
		}else{
			Fragment_Profile.tvJenjang.setText(register.getJenjang());
		}
		
		if(register.getSekolah().equalsIgnoreCase("")){
			Fragment_Profile.tvSekolah.setText("Pilih");
		}else{
			Fragment_Profile.tvSekolah.setText(register.getSekolah());
		}
		
		// Copies the region and school ids into Fragment_Profile's static selection fields.
		// LogOutViewProfil does not reset these fields.
		Fragment_Profile.IdPropinsiPil = register.getProvinsi_id();
		Fragment_Profile.IdKotaPil = register.getKota_id();
		Fragment_Profile.IdSekolahPil = register.getSekolah_id();

	}
	
	/**
	 * Uses the same facebook layout as LogInViewProfil. It leaves the address text and the region,
	 * class, level and school labels unchanged.
	 */
	public void RegisterFacebookProfil(RegisterModel modelregister, String regFrom){
		Fragment_Profile.tvEmail.setText("Email (facebook)");
		Fragment_Profile.tvPassword1.setVisibility(View.GONE);
		Fragment_Profile.tvPassword2.setVisibility(View.GONE);
		Fragment_Profile.edPassword1.setVisibility(View.GONE);
		Fragment_Profile.edPassword2.setVisibility(View.GONE);
		
		Fragment_Profile.tvKetPassword.setVisibility(View.GONE);
		
		Fragment_Profile.tvRegistrasi.setVisibility(View.GONE);
		Fragment_Profile.edEmail.setEnabled(false);
		Fragment_Profile.edEmail.setText(modelregister.getEmail());
		// The model's password goes into both hidden password inputs, so the two always hold the
		// same value.
		Fragment_Profile.edPassword1.setText(modelregister.getPassword());
		Fragment_Profile.edPassword2.setText(modelregister.getPassword());
		Fragment_Profile.edNama.setText(modelregister.getNama());
		// Uses the same "year-month-day" split as LogInViewProfil and fails the same way on fewer
		// than three parts.
		String[] asBday = modelregister.getBday().split("-");
		Fragment_Profile.tvBday1.setText(asBday[0]);
		Fragment_Profile.tvBday2.setText(asBday[1]);
		Fragment_Profile.tvBday3.setText(asBday[2]);
		Fragment_Profile.edEmail.setError(null);
		Fragment_Profile.edPassword1.setError(null);
		Fragment_Profile.edPassword2.setError(null);
		Fragment_Profile.edNama.setError(null);
		Fragment_Profile.edAlamat.setError(null);
				if(modelregister.getGender().equalsIgnoreCase("F")){
					Fragment_Profile.tvSex.setText("Perempuan");
				}else if(modelregister.getGender().equalsIgnoreCase("M")){
					Fragment_Profile.tvSex.setText("Laki-laki");
				}else{
					Fragment_Profile.tvSex.setText("Pilih");
				}

	}
}
