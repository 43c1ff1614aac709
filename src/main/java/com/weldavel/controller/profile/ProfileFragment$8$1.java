/*
 * Click listener on the back side of one address row. It asks for confirmation in an alert whose
 * yes and no buttons share one $8$1$1 listener.
 */
package com.weldavel.controller.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.weldavel.model.ProfileInfo;

class ProfileFragment$8$1 implements View.OnClickListener {
    final ProfileFragment$8 owner;
    /**
     * The row's address, captured so the confirmation deletes that exact entry.
     */
    final ProfileInfo address;

    ProfileFragment$8$1(ProfileFragment$8 owner, ProfileInfo address) {
        this.owner = owner;
        this.address = address;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.owner.getActivity());
        DialogInterface.OnClickListener listener = new ProfileFragment$8$1$1(this);
        builder.setMessage("Bu adresi silmek istediğinize emin misiniz?").setPositiveButton("Evet", listener)
                .setNegativeButton("Hayır", listener).show();
    }
}
