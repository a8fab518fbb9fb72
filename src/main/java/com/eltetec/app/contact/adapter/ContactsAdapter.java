/*
 * Lists contacts in a RecyclerView with a header row at position 0 (search box, group list and new
 * friend links), so contact rows map to contactList index position minus one. Rows show a letter
 * heading when the letter changes, a divider when the next row shares the letter, an avatar and a
 * department label. In checkable mode a tap toggles the contact in checkList and notifies the
 * listener; otherwise it opens a chat. Searching replaces the contents of the shared contact list
 * in place.
 */
package com.eltetec.app.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.eltetec.android.GXClient;
import com.eltetec.android.model.GXContact;
import com.eltetec.app.R;
import com.eltetec.app.chat.groupchat.ChooseMemberActivity;
import com.eltetec.app.chat.groupchat.GroupListActivity;
import com.eltetec.app.chat.singlechat.ChatActivity;
import com.eltetec.app.contact.ui.NewContactActivity;
import com.eltetec.app.utils.AvatarUtil;
import com.eltetec.app.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<GXContact> contactList;
    private OnCheckChangeListener onCheckChangeListener;
    /**
     * Fixed at construction; it decides whether taps select contacts or open a chat.
     */
    private boolean checkable;
    /**
     * Stays null when the one-argument constructor is used, so only the checkable constructor
     * gives a usable selection list.
     */
    private List<GXContact> checkList;
    /**
     * Only changes how a checked row is drawn; compared with ChooseMemberActivity.TYPE_REMOVE.
     */
    private int optionType;

    public ContactsAdapter(List<GXContact> contactList) {
        this.contactList = contactList;
    }

    public ContactsAdapter(List<GXContact> contactList, boolean checkable) {
        this.contactList = contactList;
        this.checkable = checkable;
        checkList = new ArrayList<>();
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public void update(List<GXContact> contactList) {
        this.contactList = contactList;
        // Replacing the data drops every selection, but the listener is not told.
        if (checkList != null) checkList.clear();
        notifyDataSetChanged();
    }

    /**
     * Same as update but keeps current selections, for callers that reload rows while a choice is
     * in progress.
     */
    public void updateNotClear(List<GXContact> contactList) {
        this.contactList = contactList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView headLetter;
        View divide;
        ImageView icon;
        TextView name;
        TextView department;
        TextView totalContacts;
        ImageView ivCheck;
        View checkLine;
        /**
         * The pending Glide target for this holder, kept so a recycled row can cancel the old
         * avatar load.
         */
        SimpleTarget<Bitmap> avatarTarget;

        private ViewHolder(View itemView) {
            super(itemView);
            headLetter = itemView.findViewById(R.id.head_letter);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            department = itemView.findViewById(R.id.department);
            divide = itemView.findViewById(R.id.divide);
            totalContacts = itemView.findViewById(R.id.tv_total_contacts);
            ivCheck = itemView.findViewById(R.id.iv_check);
            checkLine = itemView.findViewById(R.id.check_line);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvGroup;
        TextView tvNewFriend;
        EditText editText;
        TextWatcher searchWatcher;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            editText = itemView.findViewById(R.id.exsys_search_box_input);
            tvGroup = itemView.findViewById(R.id.tv_group);
            tvNewFriend = itemView.findViewById(R.id.tv_new_friend);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // context is captured here, so click handlers and searchFriends depend on at least one
        // holder having been created.
        context = parent.getContext();
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_contact_header, parent, false);
            return new HeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.contact_fragment_item, parent, false);
            return new ViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        if (viewHolder instanceof ViewHolder) {
            // Position 0 is the header, so adapter position 3 reads contactList.get(2).
            int index = adapterPosition - 1;
            ViewHolder holder = (ViewHolder) viewHolder;
            GXContact contact = contactList.get(index);
            String currentStr = contact.getHeadLetter();
            // The first contact is compared with " ", which makes its letter heading always show.
            String previousLetter = index - 1 >= 0 ? contactList.get(index - 1).getHeadLetter() : " ";
            // getItemCount() - 2 is the last contact's index: with 5 contacts the count is 6 and
            // index 4 gets null, so no divider follows the last row.
            String nextStr = index == getItemCount() - 2 ? null : contactList.get(index + 1).getHeadLetter();

            if (!previousLetter.equals(currentStr)) {
                holder.headLetter.setVisibility(View.VISIBLE);
                holder.headLetter.setText(currentStr);
            } else {
                holder.headLetter.setVisibility(View.GONE);
            }

            if (TextUtils.equals(currentStr, nextStr)) {
                holder.divide.setVisibility(View.VISIBLE);
            } else {
                holder.divide.setVisibility(View.GONE);
            }

            // Holders are recycled, so the load still pending for the previous contact is
            // cancelled first; otherwise a late bitmap could appear on the wrong row.
            if (holder.avatarTarget != null) {
                Glide.clear(holder.avatarTarget);
                holder.avatarTarget = null;
            }
            // The default icon stays when no avatar file path is known.
            holder.icon.setImageResource(R.mipmap.icon_default_person);
            String filePath = AvatarUtil.getAvatar(contact.getUserId());
            if (!TextUtils.isEmpty(filePath)) {
                SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.icon.setImageBitmap(resource);
                    }
                };
                holder.avatarTarget = simpleTarget;
                Glide.with(context).load(new File(filePath)).asBitmap().into(simpleTarget);
            }

            holder.name.setText(contact.getUserName());

            String orgId = GXClient.getInstance().getUserInfoManager().getCurOrgId();

            // A department name wins; without one, a contact in the current user's org is labelled
            // 同事 and anyone else 好友.
            if (!TextUtils.isEmpty(contact.getDepartmentName())) {
                holder.department.setText(contact.getDepartmentName());
            } else if (TextUtils.equals(orgId, contact.getOrgID())) {
                holder.department.setText("同事");
            } else {
                holder.department.setText("好友");
            }

            holder.itemView.setOnClickListener(v -> {
                if (checkable) {
                    // Membership is checked with contains, so it relies on GXContact equality;
                    // tapping a selected contact removes it.
                    if (checkList.contains(contact)) {
                        checkList.remove(contact);
                    } else {
                        checkList.add(contact);
                    }

                    if (onCheckChangeListener != null) {
                        // The listener gets the live checkList, not a copy, so later taps change
                        // the list it holds.
                        onCheckChangeListener.onCheckChanged(checkList);
                    }
                    // The whole list is redrawn so the tick and line on the tapped row update.
                    notifyDataSetChanged();
                } else {
                    ChatActivity.start(context, contact.getUserId());
                }

            });

            // The total line only shows under the last contact when not choosing; getItemCount() -
            // 1 drops the header, so 5 contacts show 5位联系人.
            if (!checkable && index == getItemCount() - 2) {
                holder.totalContacts.setVisibility(View.VISIBLE);
                holder.totalContacts.setText((getItemCount() - 1) + "位联系人");
            } else {
                holder.totalContacts.setVisibility(View.GONE);
            }

            holder.ivCheck.setVisibility(checkable ? View.VISIBLE : View.GONE);
            holder.checkLine.setVisibility(checkable ? View.VISIBLE : View.GONE);
            // Checked rows in remove mode get the checked circle with no tick and a visible strike
            // line; in other modes the app colour circle with a white tick and no line. Unchecked
            // rows get the plain selector circle.
            if (checkable) {
                if (checkList.contains(contact)) {
                    if (optionType == ChooseMemberActivity.TYPE_REMOVE) {
                        holder.ivCheck.setBackgroundResource(R.drawable.circle_checked);
                        holder.ivCheck.setImageDrawable(null);
                        holder.checkLine.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivCheck.setBackgroundResource(R.drawable.circle_app_color);
                        holder.ivCheck.setImageResource(R.mipmap.icon_white_right);
                        holder.checkLine.setVisibility(View.GONE);
                    }
                } else {
                    holder.ivCheck.setBackgroundResource(R.drawable.selector_circle);
                    holder.ivCheck.setImageDrawable(null);
                }
            }

        }else if(viewHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            holder.tvGroup.setOnClickListener(v -> {
                Intent intent = new Intent(context, GroupListActivity.class);
                context.startActivity(intent);
            });

            holder.tvNewFriend.setOnClickListener(v ->{
                NewContactActivity.start(context);
            });

            holder.editText.setHint("人名/部门名称");
            // A typed keyword is searched only on the keyboard search action or the Enter key, not
            // while typing.
            holder.editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchFriends(holder.editText.getText().toString().trim());
                    return true;
                }

                return false;
            });

            // The old watcher is removed before adding a new one, so rebinding the header does not
            // stack watchers that would each run a search.
            holder.editText.removeTextChangedListener(holder.searchWatcher);
            holder.searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String input = holder.editText.getText().toString().trim();
                    // Searching on each keystroke happens only when the box becomes empty, so
                    // clearing the text runs a search with the empty keyword.
                    if (TextUtils.isEmpty(input)) {
                        searchFriends(input);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            holder.editText.addTextChangedListener(holder.searchWatcher);
        }
    }

    /**
     * Clears and refills contactList in place, which is the same list object the caller passed to
     * the constructor or update. With no results the list stays empty and a toast is shown.
     * checkList is left as it is.
     */
    private void searchFriends(String input) {
        List<GXContact> searchContactList = GXClient.getInstance().getContactManager().searchUserByKeyWords(input);
        contactList.clear();
        if (searchContactList != null && searchContactList.size() > 0) {
            contactList.addAll(searchContactList);
        } else {
            ToastUtil.showShort(context, "没有找到相关好友");
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is the header, every other position is a contact row.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // A null list still yields the header row alone.
        return contactList != null ? contactList.size() + 1 : 1;
    }

    /**
     * Returns the live selection list, or null if the adapter was built without checkable.
     */
    public List<GXContact> getChecked() {
        return checkList;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    public interface OnCheckChangeListener {
        void onCheckChanged(List<GXContact> checkedContacts);
    }
}
